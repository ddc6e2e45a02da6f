/*
 * Displays a paged list of URL models through one UrlItem built with the activity, wrapping each
 * model in ModelUrl before createView and bindModel. Each getView call logs the position and the
 * title at verbose level. A null entry, meaning not loaded yet, makes the base adapter request its
 * page.
 */
package com.obrotia.android.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.listitems.UrlItem;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.UrlModel;

public class UrlAdapter extends SuCollectionAdapter<UrlModel> {

    /**
     * Tag passed to SuLog for this adapter's verbose output.
     */
    private static final String TAG = "t";
    
    private UrlItem urlItem;
    private Activity activity;
    
    public UrlAdapter(Activity activity) {
        this.activity = activity;
        // The activity is passed both to the UrlItem constructor and to each createView and
        // bindModel call.
        this.urlItem = new UrlItem(this.activity);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UrlModel urlModel = dataSource.get(position);
        ModelUrl item = new ModelUrl(urlModel);
        View view = urlItem.createView(activity, convertView, parent, item);
        urlItem.bindModel(activity, view, item);

        // For an unloaded row at position 4 this logs "getView(4): null". For a loaded row it logs
        // that row's title.
        SuLog.verbose(TAG, "getView(" + position + "): " + (urlModel == null ? "null" : urlModel.title));
        
        // Item not loaded yet: request the page that holds it.
        if (urlModel == null) {
            requestPage(SUPrefs.fromHighNibble(position));
        }

        return view;
    }

}
