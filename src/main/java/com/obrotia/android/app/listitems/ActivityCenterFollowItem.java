/*
 * Activity-center row for a follow event. After the base bind it loads the user's avatar and picks
 * which of the holder's primary and secondary views to show, based on how the current user relates
 * to that user. It then sets the title to the followed-you text.
 */
package com.obrotia.android.app.listitems;

import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.anim.FollowListItemAnimation;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.api.objects.datamodel.ActivitySource;

public class ActivityCenterFollowItem extends ActivityCenterBaseItem {

    @Override
    public int getLayoutId() {
        return R.layout.li_activity_follow;
    }

    @Override
    public ListItemHolder createViewHolder() {
        return new ActivityCenterFollowHolder(this, itemView, (ActivityItem)data);
    }

    @Override
    public void bindData() {
        super.bindData();

        ActivityCenterFollowHolder holder = (ActivityCenterFollowHolder)itemView.getTag();
        ActivityItem activityItem = (ActivityItem) data;
        ActivitySource activityUser = activityItem.getUser();

        bindImage(holder.avatarView, activityUser.avatarUrl);

        // Each bind starts with the primary view shown and the secondary hidden. Only the self
        // case swaps them, and if none of the checks below holds, this state stays.
        holder.secondaryView.setVisibility(View.GONE);
        holder.primaryView.setVisibility(View.VISIBLE);

        if (ModelCurrentUser.getInstance().isFollowing(activityUser)) {
            FollowListItemAnimation.updateFollowState(context, holder, false);
        } else if (ModelCurrentUser.getInstance().canFollow(activityUser)) {
            FollowListItemAnimation.showFollowButton(context, holder, false);
        } else if (ModelCurrentUser.getInstance().isSelf(activityUser)) {
            holder.secondaryView.setVisibility(View.VISIBLE);
            holder.primaryView.setVisibility(View.GONE);
        }

        // Runs after super.bindData, so it replaces the plain name the base class put in the
        // title.
        setActionText(R.string.act_followed_you);
    }

}
