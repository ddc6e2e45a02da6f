/*
 * Fills a preview header with a title, host, interest, share count, sponsored label and remote
 * image. The data comes from a URL model when one with an item is bound, otherwise from share
 * data. Each value starts empty, so when neither source is present the header is cleared rather
 * than left showing old content. clearImage drops only a bitmap-backed header image.
 */
package com.obrotia.android.app.item;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.SimpleCallback;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.Util;

public class PreviewHeaderItem extends BaseItem implements SimpleCallback {
	private static final String TAG = PreviewHeaderItem.class.getSimpleName();

	@Override
	public void execute() {
		SuLog.infoIf(false, TAG, "setupUi");

		final TextView titleTv = (TextView) findView(R.id.header_title);
		final TextView urlTv = (TextView) findView(R.id.header_url);
		final TextView interestTv = (TextView) findView(R.id.header_interest);
		final TextView likesTv = (TextView) findView(R.id.header_likes);
		final TextView sponsoredTv = (TextView) findView(R.id.header_sponsored);
		final ImageViewRemote headerView = (ImageViewRemote) findView(R.id.header_image);

		final ModelUrl modelUrl = (ModelUrl) this.model;
		String imageUrl = "";
		String title = "";
		String url = "";
		String interest = "";
		String likesCount = "";
		boolean isSponsored = false;

		// The model takes priority: share data is read only when the model or its item is null.
		if (modelUrl != null && modelUrl.getItem() != null) {
			title = modelUrl.getDisplayTitle();
			url = modelUrl.getHost();
			interest = modelUrl.getInterestName();
			likesCount = modelUrl.getShareCountText();
			imageUrl = modelUrl.getImageUrl();
			isSponsored = modelUrl.isSponsored();

		} else if (this.shareData != null) {
			title = this.shareData.title;
			url = this.shareData.domain;
			interest = this.shareData.text;
			// The raw like count is formatted by Util.formatCount, while the model path uses its
			// own share count text.
			likesCount = Util.formatCount(this.shareData.likesCount);
			imageUrl = this.shareData.preloadImageUrl;
			isSponsored = this.shareData.sponsored;

		} else {
			SuLog.infoIf(false, TAG, "*** mModelUrl is NULL or mSuUrl is NULL! Preview unloaded.");

		}

		setText(titleTv, title);
		setText(urlTv, url);
		setText(interestTv, interest);
		setText(likesTv, likesCount);

		// setVisible hides with INVISIBLE, so a non-sponsored header keeps the label's space.
		if (isSponsored) {
			setVisible(sponsoredTv, true);
		} else {
			setVisible(sponsoredTv, false);
		}

		if (headerView != null) {
			// An empty URL just clears the bitmap; a non-empty one first turns the default image
			// off, then loads.
			if (TextUtils.isEmpty(imageUrl)) {
				headerView.setImageBitmap(null);
			} else {
				headerView.setUseDefaultImage(false);
				headerView.loadImage(imageUrl);
			}
		}
	}

	public void clearImage() {
		final ImageViewRemote headerView = (ImageViewRemote) findView(R.id.header_image);
		// Only a BitmapDrawable is cleared; any other drawable currently shown is left alone.
		if (headerView != null && headerView.getDrawable() instanceof BitmapDrawable) {
			headerView.setImageBitmap(null);
		}
	}
	
}
