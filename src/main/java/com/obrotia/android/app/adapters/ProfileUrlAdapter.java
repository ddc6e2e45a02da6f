/*
 * Shows a paged list of URL models in profile rows, wrapping each model in ModelUrl and handing
 * view creation and binding to one ProfileUrlItem. A position whose entry has not loaded yet comes
 * back as null from the data source. The row is still created and bound, and the base adapter is
 * asked for the page that holds that position.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.listitems.ProfileUrlItem;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.UrlModel;

public class ProfileUrlAdapter extends SuCollectionAdapter<UrlModel> {

    private ProfileUrlItem profileUrlItem;
    private Context context;

    public ProfileUrlAdapter(Context context) {
        super(null);
        this.context = context;
        this.profileUrlItem = new ProfileUrlItem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // dataSource is the paged list held by SuCollectionAdapter. An unloaded position returns
        // null here.
        UrlModel urlModel = dataSource.get(position);
        ModelUrl item = new ModelUrl(urlModel);
        // The same ProfileUrlItem is used for every row, and it receives convertView so it can
        // reuse the recycled row.
        View view = profileUrlItem.createView(context, convertView, parent, item);
        profileUrlItem.bindModel(context, view, item);

        // Item not loaded yet: request the page that holds it.
        if (urlModel == null) {
            requestPage(SUPrefs.fromHighNibble(position));
        }

        return view;
    }
}
