/*
 * Binds a contact row for a ModelUser: name fields, likes text, a remote avatar, and follow or
 * unfollow buttons when the layout has them. Taps on the row container go through onClick to
 * listener.dispatchItemClick with the tapped view's holder. Taps on the follow button go to the
 * separately set clickObserver, with the UserViewHolder itself. setClickObserver must be called
 * before a follow button can be tapped, because the button's listener calls the observer without a
 * null check.
 */
package com.obrotia.android.app.listitems;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.objects.datamodel.SuUser;

public class UserListItem extends BaseListItem {
    /**
     * Receives follow-button taps. It is set through setClickObserver and read by the listener
     * attached in UserViewHolder's constructor.
     */
    private OnListItemClickObserver<UserViewHolder> clickObserver;

    @Override
    public int getPosition() {
        return R.layout.list_item_contact;
    }

    @Override
    public ListItemHolder getItem() {
        return newViewHolder();
    }

    /**
     * Builds a holder over the item's current view and model fields. getItem returns this as its
     * ListItemHolder.
     */
    public UserViewHolder newViewHolder() {
        return new UserViewHolder(view, model);
    }

    @Override
    public void execute() {
        UserViewHolder h = (UserViewHolder) getHolder();
        final ModelUser user = (ModelUser) getModel();
        // When the layout has no real-name view and the display name is empty, the username goes
        // into the username field. Otherwise the display name is shown there.
        setText(h.username, (h.realName == null && TextUtils.isEmpty(user.getDisplayName())) ? user.getUsername() : user.getDisplayName());

        // The display name is shown here too, so layouts with both views show it twice.
        setText(h.realName, user.getDisplayName());
        setText(h.likes, user.getLikesText(false));

        // Falls back to ic_user_generic when the avatar cannot be shown.
        setImageRemote(h.avatar, user.getAvatarUrl(), R.drawable.ic_user_generic);

        // The whole row container is the click target for onClick. The follow button has its own
        // listener, set in the holder.
        final View container = findView(R.id.container);
        setupClick(container);

        // The buttons are switched only when the layout has both. findViewById leaves a field null
        // when the layout lacks that id.
        if (h.followButton != null && h.unfollowButton != null) {
            // A ModelUser without an SuUser counts as not followed, so it shows the follow button.
            // A followed user shows only unfollow, and GONE means the hidden button takes no
            // space.
            if (user.getUser() != null && ModelCurrentUser.getInstance().isFollowing(user.getUser())) {
                h.followButton.setVisibility(View.GONE);
                h.unfollowButton.setVisibility(View.VISIBLE);
            }
            else {
                h.followButton.setVisibility(View.VISIBLE);
                h.unfollowButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        listener.dispatchItemClick(getHolder(v));
    }

    public void setClickObserver(OnListItemClickObserver<UserViewHolder> clickObserver) {
        this.clickObserver = clickObserver;
    }

    public class UserViewHolder extends ListItemHolder {
        public ImageViewRemote avatar;
        public TextView username;
        public TextView realName;
        public TextView likes;
        public ImageButton followButton;
        public ImageView unfollowButton;
        public int position = -1;

        public UserViewHolder(View view, ModelBase model) {
            super(view, model);
            avatar = (ImageViewRemote) view.findViewById(R.id.contacts_item_thumbnail);
            username = (TextView) view.findViewById(R.id.contacts_item_username);
            likes = (TextView) view.findViewById(R.id.contacts_item_likes);
            realName = (TextView) view.findViewById(R.id.contacts_item_real_name);
            followButton = (ImageButton) view.findViewById(R.id.contacts_item_follow);
            unfollowButton = (ImageView) view.findViewById(R.id.contacts_item_unfollow);
            // Only layouts that contain the follow button get this listener. The holder passed to
            // the observer carries the model, so getUser can resolve the SuUser.
            if (followButton != null) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickObserver.onItemClick(UserViewHolder.this);
                    }
                });
            }
        }

        public SuUser getUser(){
            return ((ModelUser)model).getUser();
        }
    }

}
