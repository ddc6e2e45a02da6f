/*
 * Binds one activity-center row. bindData casts data to an ActivityItem and fills the
 * ActivityCenterBaseHolder kept in itemView's tag with the user's name and the optional message.
 * It also routes the reply, follow and view buttons to onClick. onClick maps the clicked view's id
 * to an ActivityCenterAction and passes it, with the ListItemHolder from that view's tag, to the
 * listener. Subclasses call super.bindData first and then setActionText, which overwrites the
 * plain name in the title.
 */
package com.obrotia.android.app.listitems;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.api.objects.datamodel.ActivitySource;

public abstract class ActivityCenterBaseItem extends BaseListItem {

    /**
     * Shared by every instance of every subclass; it is built once from whichever context binds
     * first, then reused in each title.
     */
    protected static ForegroundColorSpan highlightSpan;

    /**
     * Starts as EMPTY, so onClick has a listener to call even before setOnActionClickListener is
     * used.
     */
    protected ListItemListener actionListener = ListItemListener.EMPTY;

    @Override
    public void bindData() {
        if (highlightSpan == null) {
            highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.suorangered));
        }

        ActivityCenterBaseHolder holder = (ActivityCenterBaseHolder)itemView.getTag();

        ActivityItem activityItem = (ActivityItem) data;
        ActivitySource activityUser = activityItem.getUser();

        bindText(holder.titleView, activityUser.getName());
        bindOptionalText(holder.messageView, activityItem.getMessage(), true);

        bindActionButtons();
    }

    private void bindActionButtons() {
        attachClickListener(findView(R.id.btn_reply));
        attachClickListener(findView(R.id.btn_follow));
        attachClickListener(findView(R.id.btn_view));
    }

    /**
     * Formats the string resource with the user's name and colors characters 0 up to the name's
     * length. With a format such as "%s followed you" and the name "Ann", the text is "Ann
     * followed you" and the color covers "Ann". The range therefore fits only formats that begin
     * with the name.
     */
    protected void setActionText(int resId) {
        ActivityCenterBaseHolder holder = (ActivityCenterBaseHolder)itemView.getTag();

        ActivityItem activityItem = (ActivityItem) data;
        ActivitySource activityUser = activityItem.getUser();

        String format = context.getString(resId);
        String formatted = String.format(format, activityUser.getName());

        // Highlight the user's name at the start of the text
        SpannableString str = new SpannableString(formatted);
        str.setSpan(highlightSpan,0,activityUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.titleView.setHighlight(R.color.suorangered,0,activityUser.getName().length());
        holder.titleView.setText(str);
    }

    @Override
    public void onClick(View v) {
        ListItemHolder itemHolder = (ListItemHolder)v.getTag();

        // A view whose id matches none of these cases reaches no listener.
        switch (v.getId()) {
            case R.id.btn_reply:
                actionListener.onActionClicked(ActivityCenterAction.REPLY, itemHolder);
                break;
            case R.id.btn_follow:
                actionListener.onActionClicked(ActivityCenterAction.FOLLOW, itemHolder);
                break;
            case R.id.btn_view:
                actionListener.onActionClicked(ActivityCenterAction.VIEW, itemHolder);
                break;
            case R.id.view_location:
                actionListener.onActionClicked(ActivityCenterAction.VIEW_PROFILE, itemHolder);
                break;
        }
    }

    public void setOnActionClickListener(ListItemListener listener) {
        actionListener = listener;
    }

}
