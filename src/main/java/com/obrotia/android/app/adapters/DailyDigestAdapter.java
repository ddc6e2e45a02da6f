/*
 * Lists the ModelUrl entries of the daily digest, one row per URL, all drawn by a single shared
 * DailyDigestItem renderer. setUrls replaces the data and refreshes the list. For each row,
 * getView binds the URL and records the row's position in the holder. It hides the divider on the
 * first row, sets a numbered icon on the first five rows, and marks the icon selected when
 * DailyDigestCache holds the URL's link. The click observer is handed to the renderer on every
 * getView call.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrotia.android.app.R;
import com.obrotia.android.app.cache.DailyDigestCache;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.DailyDigestItem;
import com.obrotia.android.app.model.ModelUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for Daily Digest
 *
 */
public class DailyDigestAdapter extends BaseAdapter {

    private static final String TAG = "g";

    private List<ModelUrl> urls = new ArrayList<ModelUrl>();
    private DailyDigestItem digestItem = new DailyDigestItem();

    protected Context context;
    private OnListItemClickObserver itemClickObserver;

    public DailyDigestAdapter(Context context) {
        this.context = context;
    }

    public void setUrls(List<ModelUrl> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    public ModelUrl getUrl(int pos) {
        return urls.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, zero.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelUrl url = getUrl(position);
        View view = digestItem.createView(context, convertView, parent, url);
        DailyDigestItem.DailyDigestHolder holder = (DailyDigestItem.DailyDigestHolder) digestItem.bindModel(context, view, url);

        bindPosition(holder, position);
        updateSeparatorVisibility(holder, position);
        bindIcon(url, holder, position);

        // This is set on every call, so the renderer always uses the latest observer given to
        // setItemClickObserver.
        digestItem.setListener(itemClickObserver);

        return view;
    }

    private void bindPosition(DailyDigestItem.DailyDigestHolder holder, int position) {
        // The position is kept in the holder so it travels with the recycled view and matches the
        // row that view now shows.
        holder.position = position;
    }

    private void updateSeparatorVisibility(DailyDigestItem.DailyDigestHolder holder, int position) {
        if (position == 0) { // no divider for the first item
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void bindIcon(ModelUrl url, DailyDigestItem.DailyDigestHolder holder, int position) {
        // Positions 0 to 4 each map to their own drawable. Any later position gets -1 and has its
        // drawable cleared, so a view recycled from a top row does not keep its icon. For example,
        // position 2 uses the third drawable and position 7 shows none.
        int iconRes = getDigestIconRes(position);
        if (iconRes > -1) {
            holder.numberView.setImageResource(iconRes);
        } else {
            holder.numberView.setImageDrawable(null);
        }

        // The icon is selected when the cache holds this link. The state is set in both branches
        // because a recycled view may still carry the previous row's state.
        if (DailyDigestCache.contains(url.getLink())) {
            holder.numberView.setSelected(true);
        } else {
            holder.numberView.setSelected(false);
        }
    }

    public void setItemClickObserver(OnListItemClickObserver observer) {
        itemClickObserver = observer;
    }

    private int getDigestIconRes(int position) {
        int iconRes = -1;

        switch (position) {
            case 0:
                iconRes = R.drawable.btn_selector_digest1;
                break;
            case 1:
                iconRes = R.drawable.btn_selector_digest2;
                break;
            case 2:
                iconRes = R.drawable.btn_selector_digest3;
                break;
            case 3:
                iconRes = R.drawable.btn_selector_digest4;
                break;
            case 4:
                iconRes = R.drawable.btn_selector_digest5;
                break;
        }

        return iconRes;
    }
}
