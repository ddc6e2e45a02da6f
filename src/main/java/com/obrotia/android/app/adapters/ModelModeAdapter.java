package com.obrotia.android.app.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obrotia.android.app.model.ModelMode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * UI helper class that optimizes performance in displaying views correctly for
 * a given list of {@link ModelMode}
 * </p>
 * 
 */
public abstract class ModelModeAdapter extends BaseAdapter {

	/** The Constant TAG. */
	private static final String TAG = "n";

	/** The models. */
	protected List<ModelMode> models = new ArrayList<ModelMode>();

	/** The context. */
	protected Context context;

	/**
	 * Instantiates a new adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public ModelModeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * <p>
	 * Sets all of the models for this adapter. Will fully reset all current
	 * models
	 * </p>
	 * 
	 * @param models
	 */
	public void setModels(List<ModelMode> models) {
		// The list is stored by reference, not copied. Passing null makes getCount throw.
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the enum ordinal, so it must stay below getViewTypeCount.
		// ViewType.count() has to cover every constant.
		return models.get(position).getType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return ModelMode.ModeType.getCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled, this marks every row disabled, so the list fires no item clicks
		// or selection.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever setModels reorders or replaces the list.
		return position;
	}
}
