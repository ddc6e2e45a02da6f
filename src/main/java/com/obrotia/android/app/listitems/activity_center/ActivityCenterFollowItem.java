/*
 * Binds an activity center row saying a user followed the current user, with a button to follow
 * back. execute fills the avatar and formatted title, shows follow or unfollow from the current
 * user's following state, and always hides the unread marker. Tapping follow swaps the buttons at
 * once, before the request. ModelCurrentUser.followUser then runs with an observer that confirms
 * with a toast or swaps the buttons back on failure. Whatever the outcome, the observer reports
 * FOLLOW_COMPLETED to itemListener with the row's holder.
 */
package com.obrotia.android.app.listitems.activity_center;

import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.anim.FadeAnim;
import com.obrotia.android.app.compat.ListViewCompat;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.AnimUtil;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.ApiRequest;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

import java.util.Locale;

public class ActivityCenterFollowItem extends BaseActivityCenterItem {

    private static final String logTag = ActivityCenterFollowItem.class.getSimpleName();

    @Override
    public ListItemHolder getItem() {
        return new FollowViewHolder(view, model);
    }

    @Override
    public void execute() {
        super.execute();
        FollowViewHolder h = (FollowViewHolder) getHolder();
        ModelActivityItem activityItem = (ModelActivityItem) getModel();
        // The user is dereferenced with no null check, so every follow activity must carry one.
        final SuUser user = activityItem.getUser();

        setImageRemote(h.avatar, user.pictureMedium, R.drawable.ic_user_generic);
        // The title is formatted in the default locale from ac_item_follow_description and the
        // user's display name.
        setText(h.title, String.format(Locale.getDefault(), getString(R.string.ac_item_follow_description), user.getDisplayName()));

        // The flag is true when the current user does not follow this user. True shows follow and
        // false shows unfollow.
        setFollowButtonState(h, !ModelCurrentUser.getInstance().isFollowing(user));

        // This runs after super.execute, so it overrides the base unread state and follow rows
        // never show the marker.
        setVisible(h.unreadView, false);
    }

    private void setFollowButtonState(FollowViewHolder h, boolean isFollowed) {
        if (isFollowed) {
            // INVISIBLE rather than GONE keeps each hidden button's space in the layout.
            h.followButton.setVisibility(View.VISIBLE);
            h.unfollowButton.setVisibility(View.INVISIBLE);
        }
        else {
            h.followButton.setVisibility(View.INVISIBLE);
            h.unfollowButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so the action tap marks the item read and reports
        // ITEM_CLICKED before the profile opens.
        super.onClick(v);
        final FollowViewHolder holder = (FollowViewHolder) getHolder(v);
        final ModelActivityItem activityItem = (ModelActivityItem) getModel(v);

        switch (v.getId()) {
        case R.id.ac_item_action_click:
            ProfileActivity.startActivityForSuUser(context, activityItem.getUser());
            break;
        case R.id.ac_item_action_follow:
            onFollowClicked(holder, activityItem);
            break;
        default:
            break;
        }
    }

    private void onFollowClicked(final FollowViewHolder holder, final ModelActivityItem activityItem) {
        SuMetricEnum.send(MetricAction.TAP_ACTIVITYCENTER_FOLLOWER_ACTIVITY);
        // The buttons change before the request is sent. On JELLY_BEAN and later, the row view
        // goes through ListViewCompat.enableTransientState and the change is a fade. Below that it
        // is an immediate visibility switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ListViewCompat.enableTransientState(holder.view);
            FadeAnim.fadeBetween(context, holder.followButton, holder.unfollowButton);
        }
        else {
            holder.followButton.setVisibility(View.INVISIBLE);
            holder.unfollowButton.setVisibility(View.VISIBLE);
        }

        SuRequestObserverAndroid<SuDataModelSuccess> observer = new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess result) {
                // UI work is skipped once the host is destroyed, but the event below is still
                // sent.
                if (!isHostDestroyed()) {
                    final SuUser user = activityItem.getUser();
                    if (request.isCompleted()) {
                        ToastUtil.showFormattedToast(R.string.notification_follow_success, new Object[]{user.getDisplayName()});
                    }
                    else {
                        // A failed request reverses the swap. Running animations on both buttons
                        // are cancelled before fading back to follow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            AnimUtil.cancelAnimation(holder.unfollowButton);
                            AnimUtil.cancelAnimation(holder.followButton);
                            FadeAnim.fadeBetween(context, holder.unfollowButton, holder.followButton);
                        }
                        else {
                            holder.followButton.setVisibility(View.VISIBLE);
                            holder.unfollowButton.setVisibility(View.INVISIBLE);
                        }
                        ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
                    }
                }
                // Sent on success, on failure and when the host is destroyed alike.
                itemListener.onItemEvent(ItemEvent.FOLLOW_COMPLETED, holder);
            }
        };
        ModelCurrentUser.getInstance().followUser(observer, activityItem.getUser(), holder);
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_activity_center_follow;
    }

    public class FollowViewHolder extends ActivityCenterViewHolder {
        public TextView title;
        public ImageView avatar;
        public ImageButton followButton;
        public ImageView unfollowButton;

        public FollowViewHolder(View view, ModelBase model) {
            super(view, model);
            title = (TextView) view.findViewById(R.id.ac_item_name_title);
            avatar = (ImageView) view.findViewById(R.id.ac_item_avatar);
            followButton = (ImageButton) view.findViewById(R.id.ac_item_action_follow);
            unfollowButton = (ImageView) view.findViewById(R.id.ac_item_action_unfollow);
        }
    }
}
