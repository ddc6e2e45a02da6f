/*
 * Feeds the Activity Center list by turning each ModelActivityItem entry into a row through one of
 * three shared renderers, picked by the entry's type. The renderers are created once in the
 * constructor and reused for every row. For each row, getView lets the chosen renderer create or
 * recycle the view and then bind the entry to it. The items list holds the same three renderers so
 * that one click listener can be set on all of them at once.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.listitems.activity_center.ActivityCenterConversationItem;
import com.obrotia.android.app.listitems.activity_center.ActivityCenterFollowItem;
import com.obrotia.android.app.listitems.activity_center.ActivityCenterShareItem;
import com.obrotia.android.app.listitems.activity_center.BaseActivityCenterItem;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.api.objects.datamodel.SuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Activity Center main screen.
 *
 */
public class ActivityCenterAdapter extends BaseAdapter {

    private List<ModelActivityItem> entries;

    private Context context;

    private ActivityCenterFollowItem followItem;
    private ActivityCenterShareItem shareItem;
    private ActivityCenterConversationItem conversationItem;

    /**
     * Holds the same three renderer instances as the fields above, so that setItemClickListener
     * can reach each of them.
     */
    private List<BaseActivityCenterItem> items = new ArrayList<BaseActivityCenterItem>();

    public ActivityCenterAdapter(Context context) {
        this.context = context;
        entries = new ArrayList<ModelActivityItem>();

        followItem = new ActivityCenterFollowItem();
        shareItem = new ActivityCenterShareItem();
        conversationItem = new ActivityCenterConversationItem();

        items.add(followItem);
        items.add(shareItem);
        items.add(conversationItem);
    }

    @Override
    public int getViewTypeCount() {
        return SuActivity.ActivityGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal of the entry's type is used as the view type. Android expects this value to
        // be below getViewTypeCount, and it makes rows recycle only views of their own type.
        return entries.get(position).getType().ordinal();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelActivityItem entry = entries.get(position);
        BaseListItem item = null;

        switch (entry.getType()) {
            case FOLLOW:
                item = followItem;
                break;
            case SHARE:
                item = shareItem;
                break;
            case CONVERSATION:
                item = conversationItem;
                break;
            default:
                // An entry of any other type gets no row view, and null is returned.
                return null;
        }
        // convertView is passed along so the renderer can reuse a recycled row. bindModel must
        // come after this call, because it fills the view that createView returned.
        View view = item.createView(context, convertView, parent, entry);
        item.bindModel(context, view, entry);
        return view;
    }

    public void setEntries(List<ModelActivityItem> entries) {
        // The given list itself becomes the backing data, so later changes to it are seen by
        // getCount and getView.
        this.entries = entries;
    }

    public void setItemClickListener(BaseActivityCenterItem.ItemListener listener) {
        for (BaseActivityCenterItem item : items) {
            item.setListener(listener);
        }
    }

}
