package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.listitems.ListDetailsItem;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.objects.datamodel.UrlModel;

/**
 * 
 * Adapter for SuListItems that can be bound to UrlLists to display them
 * properly.
 * 
 */
public class ListDetailsAdapter extends SuCollectionAdapter<SuListItem> {

	private Context context;

	private ListDetailsItem listDetailsItem;

	public ListDetailsAdapter(Context context) {
		this.context = context;
		this.listDetailsItem = new ListDetailsItem();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		SuListItem item = dataSource.get(i);
		UrlModel urlModel = null;
		// A null item gives a null url model, but the row is still created and bound.
		if (item != null) {
			urlModel = item.details;
		}

		ModelUrl model = new ModelUrl(urlModel);
		convertView = this.listDetailsItem.createView(context, convertView,
				parent, model);
		this.listDetailsItem.bindModel(context, convertView, model);

		// If SuListItem's model value is null it is likely a good sign that this
		// SuListItem needs to have data fetched
		if (urlModel == null) {
			// This also fires when a loaded item has null details, not only when the item is
			// missing.
			requestPage(SUPrefs.fromHighNibble(i));
		}
		return convertView;
	}
}
