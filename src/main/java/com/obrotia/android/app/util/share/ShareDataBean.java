/*
 * Carries the details of an item being shared and moves them through an Intent. createShareIntent
 * writes an item's fields as string-keyed extras, and the Intent constructor reads the same keys
 * back into the public fields. The share type travels as its enum ordinal and is restored with
 * ShareType.fromIndex, so both sides depend on ShareType keeping its constant order.
 */
package com.obrotia.android.app.util.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrotia.android.app.b.ShareType;
import com.obrotia.android.app.util.UrlUtil;
import com.obrotia.api.objects.datamodel.UrlModel;

public class ShareDataBean {

	public String message;	
	public String title;
	public ShareType shareType;
	public String urlId;
	public String trackingCode;
	public String preloadImageUrl;
	public String url;
	public int likesCount;
	public String domain;
	public boolean sponsored;
	public String builtUrl; // built text used to share a tweet
	public String text;
	

	public ShareDataBean() {  }

	/**
	 * Reads back the keys createShareIntent writes; KEY_BUILT_URL is present only when a caller
	 * adds it separately, as the Twitter path in ShareUtility does, and message and text are not
	 * filled here.
	 */
	public ShareDataBean(Intent intent) {
		Bundle extras = intent.getExtras();
		urlId = extras.getString("KEY_URL_ID");
		trackingCode = extras.getString("KEY_URL_TRACKING_CODE");
		preloadImageUrl = extras.getString("KEY_PRELOAD_IMAGE_URL");
		title = extras.getString("KEY_TITLE");
		url = extras.getString("KEY_URL");
		domain = extras.getString("KEY_DOMAIN");
		shareType = ShareType.fromIndex(extras.getInt(("KEY_SHARE_TYPE")));		
		sponsored = extras.getBoolean("KEY_SPONSORED");
		// Falls back to 0 when the extra is absent.
		likesCount = extras.getInt("KEY_LIKES_COUNT", 0);
		builtUrl = extras.getString("KEY_BUILT_URL");
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mMessage = ").append(message).append("\n")
		.append("mUrlId = ").append(urlId);
		return builder.toString();
	}

	public static Intent createShareIntent(Context packageContext, Class<?> cls, UrlModel urlModel, ShareType shareType_) {
		Intent shareIntent = new Intent(packageContext, cls);
		// Uses the raw url as the title when the title is null or empty, so the receiver still
		// gets something to show.
		String itemTitle = TextUtils.isEmpty(urlModel.title)? urlModel.url : urlModel.title;
		shareIntent.putExtra("KEY_URL_ID", urlModel.urlId);
		shareIntent.putExtra("KEY_URL_TRACKING_CODE", urlModel.trackingCode);
		shareIntent.putExtra("KEY_PRELOAD_IMAGE_URL", UrlUtil.getItemUrl(urlModel));
		shareIntent.putExtra("KEY_TITLE", itemTitle);
		shareIntent.putExtra("KEY_URL", urlModel.url);
		shareIntent.putExtra("KEY_DOMAIN", urlModel.getHost());
		shareIntent.putExtra("KEY_SHARE_TYPE", shareType_.ordinal());
		shareIntent.putExtra("KEY_SPONSORED", urlModel.sponsored);
		shareIntent.putExtra("KEY_LIKES_COUNT", urlModel.likesCount);
		return shareIntent;
	}

}
