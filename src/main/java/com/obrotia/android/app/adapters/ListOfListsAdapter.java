/*
 * Turns each SuList position into a ListOfListsItem row through a ModelPageList, even when the
 * list is not loaded yet and the model wraps null. Clicks go from the row to a fixed internal
 * observer, which forwards them to the external observer only when setOnItemClickObserver has
 * supplied one. A null position also requests the page that SUPrefs.fromHighNibble gives for it.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.ListOfListsItem;
import com.obrotia.android.app.listitems.ListOfListsItem.ListOfListsHolder;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuList;

/**
 * List of Lists adapter
 * 
 */
public class ListOfListsAdapter extends SuCollectionAdapter<SuList> {
	private static final String TAG = "k";

	private Context context;
	private ListOfListsItem listOfListsItem;

	/**
	 * Stays null until setOnItemClickObserver is called, and clicks are dropped until then.
	 */
	private OnListItemClickObserver onItemClickObserver;

	/**
	 * Because this internal observer reads the field on each click, replacing the external
	 * observer takes effect without rebinding any rows.
	 */
	private OnListItemClickObserver<ListOfListsHolder> clickObserver = new OnListItemClickObserver<ListOfListsHolder>() {
		@Override
		public void onItemClick(ListOfListsHolder data) {
			if (onItemClickObserver != null) {
				onItemClickObserver.onItemClick(data);
			}
		}
	};

	public ListOfListsAdapter(Context context) {
		this.context = context;
		this.listOfListsItem = new ListOfListsItem();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// This is null for positions whose page has not arrived yet.
		SuList suList = dataSource.get(i);
		ModelPageList model = new ModelPageList(suList);
		convertView = listOfListsItem.createView(context, convertView, parent,
				model);
		listOfListsItem.bindModel(context, convertView, model);
		// The listener is set again on the single shared listOfListsItem for every row that is
		// bound.
		listOfListsItem.setListener(clickObserver);

		SuLog.verboseIf(false, TAG, "getView[" + i + "]: "
				+ (suList == null ? "null" : suList.name));
		// A null entry means the page is still missing, so it is fetched, and a later getView
		// binds the real data.
		if (suList == null) {
			requestPage(SUPrefs.fromHighNibble(i));
		}

		return convertView;
	}

	public void setOnItemClickObserver(OnListItemClickObserver listener) {
		this.onItemClickObserver = listener;
	}
}
