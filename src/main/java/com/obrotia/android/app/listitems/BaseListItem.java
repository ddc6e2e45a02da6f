/*
 * Base class for list rows built by an adapter. createView inflates the layout whose id
 * getPosition returns, unless a tagged convertView can be reused. bindModel stores the context,
 * view and model, tags the view with a new holder from getItem, then runs execute. Holders carry
 * the row view and model, so getHolder and getModel read back what bindModel stored. Views passed
 * to setupClick send clicks to onClick, which forwards a holder to the observer given to
 * setListener.
 */
package com.obrotia.android.app.listitems;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.interfaces.ListItemSource;
import com.obrotia.android.app.item.BaseItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ImageViewRemote;

public abstract class BaseListItem extends BaseItem implements View.OnClickListener, ListItemSource {
	private static final String TAG = BaseListItem.class.getSimpleName();
	
	protected OnListItemClickObserver<? extends ListItemHolder> listener;
	
	public class ListItemHolder {
		public View view;
		public ModelBase model;
		
		public ListItemHolder(final View view, final ModelBase model) {
			this.view = view;
			this.model = model;
		}
	}
	
	public View createView(final Context context, final View convertView, final ViewGroup parent, final ModelBase model) {
		this.context = context;
		this.model = model;
		
		// Only views already tagged by bindModel are reused; a null or untagged convertView is
		// replaced by a fresh inflation.
		final View view = (convertView == null || convertView.getTag() == null) 
				? LayoutInflater.from(this.context).inflate(getPosition(), parent, false) 
				: convertView;
		
		return view;
		
	}
	
	@Override
	public Object bindModel(final Context context, final View view, final ModelBase model) {
		this.context = context;
		this.view = view;
		this.model = model;
		// The tag must be set before execute, because the subclasses' execute methods read their
		// holder back through getHolder.
		view.setTag(getItem());
		this.execute();
		return view.getTag();
	}

	public ListItemHolder getHolder() {
		if (this.view != null) {
			return (ListItemHolder) this.view.getTag();
		}
		return null;
	}
	
	public ListItemHolder getHolder(final View convertView) {
		if (convertView == null) return null;
		return (ListItemHolder) convertView.getTag();
	}
	
	public ModelBase getModel() {
		return getModel(this.view);
	}
	
	/**
	 * Prefers the model stored in the view's holder; with no view or no tag it falls back to the
	 * last model assigned to this item.
	 */
	public ModelBase getModel(final View convertView) {
		if (convertView != null && convertView.getTag() != null) {
			final ListItemHolder holder = getHolder(convertView); 
			return holder.model;
		}
		return this.model;
	}
	
	@Override
	public void onClick(final View v) {
		SuLog.infoIf(false, TAG, "onClick()");
		// Dispatches the holder of the bound view, not of v; the subclasses override this to read
		// the holder from v. The listener must have been set.
		this.listener.dispatchItemClick(getHolder());
	}
	
	public void setImage(final View imageView, final String url) {
		setImageRemote(imageView, url, R.drawable.no_image);
	}
	
	public void setImageRemote(final View imageView, final String url, final int defaultImage) {
		if (imageView == null || !(imageView instanceof ImageViewRemote)) {
			SuLog.infoIf(false, TAG, "setImageRemote() View is null or not an ImageViewRemote");
			return;
		}

		final ImageViewRemote remoteImageView = (ImageViewRemote) imageView;
		// A null or empty URL shows the given default resource instead of starting a load.
		if (TextUtils.isEmpty(url)) {
			remoteImageView.setDefaultImage(defaultImage);
		} else {
			remoteImageView.loadImage(url);
		}
	}
	
	public void setupClick(final View view) {
		if (view != null) {
			view.setEnabled(true);
			view.setOnClickListener(this);
			// The clickable view gets its own new holder for the current view and model, which the
			// subclasses' onClick reads back from v.
			view.setTag(getItem());
		}
	}
	
	public void setListener(final OnListItemClickObserver<? extends ListItemHolder> listener) {
		this.listener = listener;
	}
	
}
