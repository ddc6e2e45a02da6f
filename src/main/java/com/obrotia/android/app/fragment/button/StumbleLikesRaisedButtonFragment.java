/*
 * Shows a raised white-on-likes-coloured button that, when tapped, opens StumbleActivity for the
 * current URL on the current channel, passing a tracking label built from the channel name.
 */
package com.obrotia.android.app.fragment.button;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.BaseUserFragment;
import com.obrotia.android.app.view.widget.RippleButton;
import com.obrotia.api.objects.datamodel.SuUrl;

public class StumbleLikesRaisedButtonFragment extends BaseUserFragment implements View.OnClickListener {

	private RippleButton likesButton;
	private TextView likesLabel;
	
	/**
	 * This button has no data to refresh.
	 */
	@Override
	public void onRefreshData() {
	}

	@Override
	public void onPostViewCreated() {
		setupViews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_stumble_item_button_raised;
	}

	public void setupViews() {
		likesLabel = (TextView) findView(android.R.id.text1);
		likesLabel.setText(getString(R.string.stumble_action_view_likes));
		likesLabel.setTextColor(resources.getColor(android.R.color.white));

		likesButton = (RippleButton) findView(android.R.id.button1);
		likesButton.setOnRippleClickListener(this);
		likesButton.setBackgroundColor(resources.getColor(R.color.likes_bg_color));
	}

	@Override
	public void onClick(View v) {
		// The label is built before the URL check, so the current channel is read even when there
		// is no current URL.
		String trackingLabel = String.format(getString(R.string.stumble_tracking_label_getting_likes), stumbleManager.getCurrentChannel().getName());
		if(stumbleManager.hasCurrentUrl()) {
			SuUrl linkData = stumbleManager.getCurrentUrl();
			
			// Both hasCurrentUrl and a non-null URL are needed; otherwise the click does nothing.
			if(linkData != null) {
				StumbleActivity.start(activity, stumbleManager.getCurrentChannel(), linkData.urlId, trackingLabel);
			}
		}
	}
}
