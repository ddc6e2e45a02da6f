/*
 * Binds an interest list row: the name, the follower text, a remote thumbnail with a no_image
 * fallback, and a checkbox shown but not clickable. Row clicks reach the list observer through the
 * holder on the container.
 */
package com.obrotia.android.app.listitems;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.android.app.view.widget.ImageViewRemote;

public class InterestListItem extends BaseListItem {
	public class InterestListHolder extends ListItemHolder {
		public TextView titleView;
		public TextView infoView;
		public ImageViewRemote thumbnailView;
		public CheckBox checkBox;
		
		/**
		 * Nothing in this class assigns it, so every new holder starts at 0.
		 */
		public int state;
		
		public InterestListHolder(final View view, final ModelBase model) {
			super(view, model);
			this.titleView = (TextView) view.findViewById(R.id.interest_item_title);
			this.infoView = (TextView) view.findViewById(R.id.interest_item_info);
			this.thumbnailView = (ImageViewRemote) view.findViewById(R.id.interest_item_thumbnail);
			this.checkBox = (CheckBox) view.findViewById(R.id.interest_item_checkbox);
			// Every holder construction, including the one setupClick makes, sets the checkbox
			// visible and non-clickable. The layout must contain the checkbox, or these calls
			// throw.
			this.checkBox.setVisibility(View.VISIBLE);
			this.checkBox.setClickable(false);
		}
	}
	
	@Override
	public ListItemHolder getItem() {
		return new InterestListHolder(this.view, this.model);
	}
	
	@Override
	public void execute() {
		final ModelPageSummary pageSummary = (ModelPageSummary) getModel();
		final InterestListHolder h = (InterestListHolder) getHolder();
		
		setText(h.titleView, pageSummary.getName());
		setText(h.infoView, pageSummary.getFollowerText());
		setImageRemote(h.thumbnailView, pageSummary.getImageUrl(), R.drawable.no_image);
		
		setupClick(findView(R.id.container));
	}
	
	@Override
	public void onClick(final View v) {
		// The holder comes from the clicked container's tag, set by setupClick during execute.
		this.listener.dispatchItemClick(getHolder(v));
	}
	
	@Override
	public int getPosition() {
		return R.layout.list_item_interest_list;
	}

}
