/*
 * Binds one ModelFriend to a row of the find-friends list, which shows the avatar, the name, and
 * either a follow button or a followed icon. execute fills the row and sends clicks from both the
 * follow button and the row container to onClick, which tells them apart by view id. A follow
 * click first swaps the button for the icon, using a fade on Jelly Bean and later or a plain
 * visibility swap before it, and only then sends the request through ModelCurrentUser. On failure
 * the swap is undone and an error toast is shown. On success the OnFollowListener is notified.
 */
package com.obrotia.android.app.listitems;

import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.anim.FadeAnim;
import com.obrotia.android.app.compat.ListViewCompat;
import com.obrotia.android.app.interfaces.OnFollowListener;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelFriend;
import com.obrotia.android.app.util.AnimUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.CircleImageView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Item to represent an item in "Find Friends" list
 */
public class FriendItem extends BaseListItem {

    private static final String TAG = FriendItem.class.getSimpleName();

    //Listener notified after a user was followed successfully
    private OnFollowListener listener = OnFollowListener.EMPTY;

    @Override
    public int getPosition() {
        // Despite its name, this returns the layout resource used to inflate the row.
        return R.layout.list_item_find_friends;
    }

    @Override
    public ListItemHolder getItem() {
        // Builds a holder from the view and model stored on this item; execute and onClick get it
        // back through getHolder.
        return new FriendViewHolder(view, model);
    }

    @Override
    public void execute() {
        ModelFriend friend = (ModelFriend) getModel();
        FriendViewHolder holder = (FriendViewHolder) getHolder();

        setText(holder.nameView, friend.getName());
        setImageRemote(holder.avatarView, friend.getAvatarUrl(), R.drawable.ic_user_generic);
        // The follow button is shown only when the current user is not yet following this friend;
        // otherwise the followed icon is shown.
        updateFollowButton(holder, !ModelCurrentUser.getInstance().isFollowing(friend.getUser()));
        // Both the button and the whole container are routed to onClick, which tells them apart by
        // view id.
        setupClick(holder.followButton);
        setupClick(findView(R.id.list_item_find_friends_container));
    }

    //Update visibility of FollowButton and FollowedIcon.
    //  one of them is visible depending on user follow status
    private void updateFollowButton(FriendViewHolder holder, boolean shouldShowFollowButton) {
        if (shouldShowFollowButton) {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followedIcon.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.GONE);
            holder.followedIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The holder and the model are looked up from the clicked view rather than from this
        // item's own fields.
        FriendViewHolder viewHolder = (FriendViewHolder) getHolder(view);
        ModelFriend item = (ModelFriend) getModel(view);

        switch (view.getId()) {
            case R.id.list_item_action_follow:
                followUser(viewHolder, item);
                break;
            // Any id other than the follow button, in practice the container, opens the friend's
            // profile.
            default:
                ProfileActivity.startActivityForSuUser(context, item.getUser());
                break;
        }
    }

    /**
     * Request follow a user
     *
     * @param holder
     *            View holder which contains Follow button
     * @param model
     *            Associated User's Find Friend item
     */
    private void followUser(final FriendViewHolder holder, final ModelFriend model) {
        SuLog.log(false, TAG, "requestFollowUser");
        // The row view's transient state is flagged through ListViewCompat before the button fades
        // into the icon. Older devices swap the views at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ListViewCompat.enableTransientState(holder.view);
            FadeAnim.fadeBetween(context, holder.followButton, holder.followedIcon);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.followButton.setVisibility(View.INVISIBLE);
            holder.followedIcon.setVisibility(View.VISIBLE);
        }

        // The UI already shows the followed state before this request is sent, so the callback
        // only has to act when it must undo that state.
        ModelCurrentUser.getInstance().followUser(new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess response) {
                // When the host has been destroyed, the whole callback is skipped: no toast, no
                // listener call and no revert.
                if (!isHostDestroyed()) {
                    final SuUser user = model.getUser();
                    // request.isCompleted alone decides success; the response object is not
                    // examined.
                    if (request.isCompleted()) {
                        ToastUtil.showFormattedToast(R.string.notification_follow_success, user.getDisplayName());
                        listener.onFriendAdded();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Any fade still running is cancelled first, so the reverse fade
                            // starts from a settled state.
                            AnimUtil.cancelAnimation(holder.followedIcon);
                            AnimUtil.cancelAnimation(holder.followButton);
                            FadeAnim.fadeBetween(FriendItem.this.context, holder.followedIcon, holder.followButton);
                        } else {
                            holder.followButton.setVisibility(View.VISIBLE);
                            holder.followedIcon.setVisibility(View.INVISIBLE);
                        }
                        ToastUtil.showToastResource(R.string.oops_went_wrong_try_again);
                    }
                }
            }
        }, model.getUser(), holder);
    }

    /**
     * Set the listener
     */
    public void setListener(OnFollowListener listener) {
        // The default, OnFollowListener.EMPTY, lets the success path call onFriendAdded without a
        // null check. A null passed here would throw when a follow succeeds.
        this.listener = listener;
    }

    /**
     * View holder for internal list item
     */
    public class FriendViewHolder extends ListItemHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public ImageButton followButton;
        public ImageView followedIcon;

        public FriendViewHolder(View view, ModelBase model) {
            super(view, model);

            // The ids must match the views in list_item_find_friends; a missing view leaves its
            // field null.
            avatarView = (CircleImageView) view.findViewById(R.id.list_item_find_friends_image);
            nameView = (TextView) view.findViewById(R.id.list_item_find_friends_name);
            followButton = (ImageButton) view.findViewById(R.id.list_item_action_follow);
            followedIcon = (ImageView) view.findViewById(R.id.list_item_action_followed);
        }
    }
}
