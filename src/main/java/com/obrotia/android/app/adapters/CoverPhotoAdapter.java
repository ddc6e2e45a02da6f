/*
 * Shows the wide cover picture of each list item in a recycled thumbnail row, and falls back to a
 * default image when the item is missing or is an error or response marker. Each row is inflated
 * once, and its ImageViewRemote is cached in a holder stored as the view's tag. A position whose
 * item is still null asks the base adapter for the page that SUPrefs.fromHighNibble returns for
 * that position.
 */
package com.obrotia.android.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.util.paging.PagedList;

public class CoverPhotoAdapter extends SuCollectionAdapter<SuListItem> {
	LayoutInflater inflater;

	public CoverPhotoAdapter(PagedList<SuListItem> items,
			LayoutInflater inflater) {
		super(items);

		this.inflater = inflater;
		// Page 0 is requested at construction, so the first rows can get data before any null
		// position shows up in getView.
		requestPage(0);
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ThumbnailViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_cover_photo_item,
					parent, false);
			holder = new ThumbnailViewHolder();
			holder.thumbnail = (ImageViewRemote) convertView
					.findViewById(R.id.url_item_thumbnail);
			// Storing the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailViewHolder) convertView.getTag();
		}

		SuListItem item = dataSource.get(i);
		if (item == null) {
			// A null item has not been loaded yet, so it triggers a page request, and the row
			// shows the default image on this pass.
			requestPage(SUPrefs.fromHighNibble(i));
		}

		boolean showDefault = true;

		// be sure that item isn't errorMarker or something
		if (item == null || (item instanceof ErrorMarker)
				|| (item instanceof ResponseMarker)) {
			showDefault = true;
		}
		else {
			// Only a loaded item that is neither kind of marker reaches this branch.
			String coverPhotoUrl = item.details.pictureWide;
			holder.thumbnail.loadImage(coverPhotoUrl);
			showDefault = false;
		}

		// A recycled row would otherwise keep the picture of the row it last showed.
		if (showDefault) {
			holder.thumbnail.showDefaultImage();
		}

		return convertView;
	}

	private static class ThumbnailViewHolder {
		ImageViewRemote thumbnail;
	}
}
