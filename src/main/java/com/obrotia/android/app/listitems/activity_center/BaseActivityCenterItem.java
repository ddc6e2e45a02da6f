/*
 * Base for activity center rows. execute binds the time text and unread marker from a
 * ModelActivityItem and wires the follow and action views to onClick. Subclasses call
 * super.execute before their own binding and super.onClick before their own dispatch. On the
 * action tap the base marks the item read and reports ITEM_CLICKED.
 */
package com.obrotia.android.app.listitems.activity_center;

import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.android.app.model.ModelBase;

/**
 * Shared binding for activity center rows. It covers time, unread state and the follow and action
 * buttons, and reports item events to itemListener.
 */
public abstract class BaseActivityCenterItem extends BaseListItem {

    private static final String logTag = BaseActivityCenterItem.class.getSimpleName();

    public enum ItemEvent {
        ITEM_CLICKED, FOLLOW_COMPLETED;
    }

    public static interface ItemListener {
        /**
         * This is the default listener, so itemListener can be called without a null check unless
         * setListener(null) is used.
         */
        final static ItemListener NO_OP_LISTENER = new ItemListener() {
            @Override
            public void onItemEvent(ItemEvent event, ListItemHolder holder) {
            }
        };

        void onItemEvent(ItemEvent event, ListItemHolder holder);
    }

    /**
     * Static and created once, from the resources of the first context that runs execute, then
     * shared by all rows.
     */
    protected static ForegroundColorSpan usernameColorSpan;
    protected ItemListener itemListener = ItemListener.NO_OP_LISTENER;

    @Override
    public void execute() {
        if (usernameColorSpan == null) {
            usernameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ac_item_username_color));
        }
        // The view's tag must be an ActivityCenterViewHolder, or this cast fails.
        ActivityCenterViewHolder holder = (ActivityCenterViewHolder) view.getTag();
        ModelActivityItem activityItem = (ModelActivityItem) model;
        setTextVisibility(holder.timeView, activityItem.getRelativeTime(), true);
        // The unread marker shows exactly when the item is not read.
        setVisible(holder.unreadView, !activityItem.isRead());
        setupActionButtons();
    }

    private void setupActionButtons() {
        final View followAction = findView(R.id.ac_item_action_follow);
        setupClick(followAction);
        final View readAction = findView(R.id.ac_item_action_click);
        setupClick(readAction);
    }

    @Override
    public void onClick(View v) {
        // The holder comes from the tapped view's tag, and it is what ITEM_CLICKED carries to the
        // listener.
        ListItemHolder holder = (ListItemHolder) v.getTag();
        ModelActivityItem activityItem = (ModelActivityItem) getModel(v);

        switch (v.getId()) {
        case R.id.ac_item_action_click:
            activityItem.markRead(activityItem);
            itemListener.onItemEvent(ItemEvent.ITEM_CLICKED, holder);
            break;
        }
    }
    /**
     * Replaces the no-op default. The listener receives ITEM_CLICKED from here and
     * FOLLOW_COMPLETED from follow rows.
     */
    public void setListener(ItemListener listener) {
        itemListener = listener;
    }

    public class ActivityCenterViewHolder extends ListItemHolder {
        public View unreadView;
        public TextView timeView;

        public ActivityCenterViewHolder(View view, ModelBase model) {
            super(view, model);
            timeView = (TextView) view.findViewById(R.id.ac_item_time);
            unreadView = view.findViewById(R.id.ac_item_unread);
        }
    }
}
