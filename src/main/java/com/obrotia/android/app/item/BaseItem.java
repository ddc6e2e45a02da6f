/*
 * Fills a row or header view from a model or from share data. bindModel and bindShare store the
 * context, view and data, run the subclass's execute() to fill the view, then return whatever tag
 * the view carries. When the context is itself a RequestHost, request attachment and the destroyed
 * check are passed on to it. The text and visibility helpers ignore null views, so execute can
 * call them for views a layout lacks.
 */
package com.obrotia.android.app.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.RequestHost;
import com.obrotia.android.app.interfaces.SimpleCallback;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.api.ApiRequest;

public abstract class BaseItem implements RequestHost, SimpleCallback {
	protected Context context;
	protected Activity activity;
	protected View view;
	protected ModelBase model;
	protected ShareDataBean shareData;

	protected RequestHost callback;

	public void setActivity(final Activity activity) {
		this.activity = activity;
	}
	
	public void attach(final Context context, final View view) {
		this.context = context;
		this.view = view;
		
		// The callback is replaced only when the new context is a RequestHost; otherwise any host
		// from an earlier attach stays in place.
		if (this.context != null && this.context instanceof RequestHost) {
			this.callback = (RequestHost) this.context;
		}
	}
	
	public Object bindModel(final Context context, final View view, final ModelBase model) {
		attach(context, view);
		this.model = model;
		this.execute();
		// This class never sets the tag itself, so the return value is whatever the caller or
		// execute left on the view.
		return view.getTag();
	}
	
	public Object bindShare(final Context context, final View view, final ShareDataBean shareData) {
		attach(context, view);
		this.shareData = shareData;
		this.execute();
		return view.getTag();
	}

	@Override
	public void attachRequest(final ApiRequest request) {
		if (this.callback != null) {
			this.callback.attachRequest(request);
		}
	}

	@Override
	public boolean isDestroyed() {
		if (this.callback != null) {
			return this.callback.isDestroyed();
		}
		// With no host, attachRequest drops the request and the item reports that it is not
		// destroyed.
		return false;
	}
	
	public String getString(final int resId) {
		// Context is null until attach or a bind runs, so calling this earlier throws.
		return this.context.getResources().getString(resId);
	}
	
	public View findView(final int id) {
		return (this.view != null) ? this.view.findViewById(id) : null;
	}
	
	public void setText(final View tv, final String text) {
		setTextVisibility(tv, text, false);
	}

	/**
	 * With hideIfEmpty set, null or empty text makes the view GONE; otherwise the view is forced
	 * VISIBLE, so a reused view that was hidden shows again. A non-TextView fails at the cast.
	 */
	public void setTextVisibility(final View tv, final String text, final boolean hideIfEmpty) {
		if (tv == null) return;
		if (hideIfEmpty && TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
		((TextView) tv).setText(text);
	}
	
	/**
	 * Hides with INVISIBLE, which keeps the view's layout space; setHidden uses GONE instead.
	 */
	public void setVisible(final View view, final boolean isVisible) {
		if (view == null) return;
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setHidden(final View view, final boolean isHidden) {
		if (view == null) return;
		if (isHidden) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
	
}
