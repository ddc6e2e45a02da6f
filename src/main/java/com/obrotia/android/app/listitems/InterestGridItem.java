/*
 * Binds an interest grid cell: the page summary's name, a remote thumbnail with a no_image
 * fallback, and a container click that sends the holder setupClick tagged to the list observer.
 */
package com.obrotia.android.app.listitems;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.android.app.view.widget.ImageViewRemote;

public class InterestGridItem extends BaseListItem {
	public class InterestGridHolder extends ListItemHolder {
		public TextView titleView;
		public ImageViewRemote thumbnailView;
		public FrameLayout checkerView;
		public View shadowView;
		
		/**
		 * Nothing in this class assigns it, so every new holder starts at 0.
		 */
		public int state;
		
		public InterestGridHolder(final View view, final ModelBase model) {
			super(view, model);
			this.titleView = (TextView) view.findViewById(R.id.interest_item_title);
			this.thumbnailView = (ImageViewRemote) view.findViewById(R.id.interest_item_thumbnail);
			this.checkerView = (FrameLayout) view.findViewById(R.id.interest_item_checker);
			this.shadowView = view.findViewById(R.id.interest_list_item_shadow);
		}
	}
	
	@Override
	public ListItemHolder getItem() {
		return new InterestGridHolder(this.view, this.model);
	}

	@Override
	public void execute() {
		final ModelPageSummary model = (ModelPageSummary) getModel();
		InterestGridHolder h = (InterestGridHolder) getHolder();
		
		setText(h.titleView, model.getName());
		setImageRemote(h.thumbnailView, model.getImageUrl(), R.drawable.no_image);
		
		// setupClick tags the container with a new holder, and onClick reads that holder back from
		// the clicked view.
		setupClick(findView(R.id.container));
		
	}
	
	@Override
	public void onClick(final View v) {
		listener.dispatchItemClick(getHolder(v));
	}
	
	@Override
	public int getPosition() {
		return R.layout.list_item_interest_grid;
	}
	
}
