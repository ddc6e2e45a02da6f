/*
 * Binds a profile URL row: the status text, an upper-case label, and a thumbnail loaded with the
 * row's progress bar. This class registers no click handler for the row.
 */
package com.obrotia.android.app.listitems;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

public class ProfileUrlItem extends BaseListItem {
	public class ProfileUrlHolder extends ListItemHolder {
		public TextView titleView;
        public TextView interestView;
		public ImageViewRemote thumbnailView;
		public ProgressBar progressBar;
		
		public ProfileUrlHolder(final View view, final ModelBase model) {
			super(view, model);
			this.titleView = (TextView) view.findViewById(R.id.url_item_page_name);
			this.interestView = (TextView) view.findViewById(R.id.url_item_interest);
			this.thumbnailView = (ImageViewRemote) view.findViewById(R.id.url_item_thumbnail);
			this.progressBar = (ProgressBar) view.findViewById(R.id.url_item_progressbar);

		}
	}
	
	@Override
	public ListItemHolder getItem() {
		return new ProfileUrlHolder(this.view, this.model);
	}
	
	@Override
	public void execute() {
		final ModelUrl url = (ModelUrl) getModel();
		final ProfileUrlHolder h = (ProfileUrlHolder) getHolder();
		
		// Text is set directly, so both views must exist in the layout and their visibility is
		// never changed.
		h.titleView.setText(url.getStatusText());
		h.interestView.setText(url.getUpperCaseLabel());
		final UrlModel model = url.getItem();

		// A null item, or one that is an ErrorMarker or ResponseMarker, still goes through
		// loadImageWithProgress, with null in place of the model's image URL.
		if (model == null || model instanceof ErrorMarker || model instanceof ResponseMarker) {
			h.thumbnailView.loadImageWithProgress(null, h.progressBar);

		} else {
			h.thumbnailView.loadImageWithProgress(url.getImageUrl(), h.progressBar);
			
		}
	}	// execute()
	
	@Override
	public int getPosition() {
		return R.layout.profile_like_item_url;
	}
	
}
