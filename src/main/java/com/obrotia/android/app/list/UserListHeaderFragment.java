/*
 * Shows the header of a user list: title, cover and owner pictures, description, item and follower
 * counts, and a follow switch. loadData finds the views and attaches listeners to the switch, the
 * action button and the item-count badge; onListLoaded stores the list in pageList and bindData
 * copies its fields into the views. setFollowing turns a wanted follow state into a follow or
 * unfollow request for the current user.
 */
package com.obrotia.android.app.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.view.widget.HorizontalScrollViewSwitch;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.app.view.widget.ListItemWithBadgeCount;
import com.obrotia.android.app.view.widget.OnSwitchChangeListener;
import com.obrotia.api.objects.datamodel.ActivitySource;
import com.obrotia.api.objects.datamodel.UserList;

public class UserListHeaderFragment extends BaseUserListDetailsFragment {
    
    private ImageViewRemote ownerImage;
    private ImageViewRemote coverImage;
    private TextView titleView;
    private TextView descriptionView;
    HorizontalScrollViewSwitch switchView;
    private View actionView;
    private ListItemWithBadgeCount primaryBadgeItem;
    private ListItemWithBadgeCount secondaryBadgeItem;
    
    private OnSwitchChangeListener switchChangeListener = new FollowSwitchListener(this);
    private View.OnClickListener actionClickListener = new ActionButtonClickListener(this);
    private View.OnClickListener badgeClickListener = new ItemCountClickListener(this);
    
    @Override
    public int getLayoutResId() {
        return R.layout.discover_list_header_fragment;
    }
    
    @Override
    public void loadData() {
        setupViews();
    }
    
    private void setupViews() {
        titleView = (TextView) findView(R.id.discover_list_header_title);
        coverImage = (ImageViewRemote) findView(R.id.discover_list_header_cover_image);
        // Both images are cleared during setup so no stale picture shows before a list is bound.
        coverImage.clear();
        ownerImage = (ImageViewRemote) findView(R.id.discover_list_header_owner_image);
        ownerImage.clear();
        switchView = (HorizontalScrollViewSwitch) findView(R.id.discover_list_follow_switch);
        switchView.setEnabled(true);
        switchView.setEnableOnSwitchChangeCallback(true);
        switchView.setOnSwitchChangedListener(switchChangeListener);
        descriptionView = (TextView) findView(R.id.discover_list_header_description);
        primaryBadgeItem = (ListItemWithBadgeCount) findView(R.id.discover_list_header_number_of_items);
        primaryBadgeItem.setOnClickListener(badgeClickListener);
        secondaryBadgeItem = (ListItemWithBadgeCount) findView(R.id.discover_list_header_number_of_followers);
        actionView = findView(R.id.discover_list_header_action_button);
        actionView.setOnClickListener(actionClickListener);
    }
    
    @Override
    public void onListLoaded(UserList list) {
        pageList.setList(list);
        bindData();
    }
    
    private void bindData() {
        // The title is set only when present, so a missing title keeps whatever the view already
        // shows.
        if (pageList.getListInfo() != null) {
            if (pageList.getListInfo().title != null) {
                titleView.setText(pageList.getListInfo().title);
            }
        }
        
        String picUrl = pageList.getCoverUrl();
        // An empty or null URL clears the image instead of loading, so a list without a cover does
        // not keep the previous list's picture.
        if (!TextUtils.isEmpty(picUrl)) {
            coverImage.loadUrl(picUrl);
        }
        else {
            coverImage.clear();
        }
        
        String picOwner = pageList.getOwnerPictureUrl();
        if (!TextUtils.isEmpty(picOwner)) {
            ownerImage.loadUrl(picOwner);
        }
        else {
            ownerImage.clear();
        }
        
        // The owner's own list hides the avatar highlight; nothing here shows it again, so it
        // stays hidden for a later list.
        if (pageList.isOwnedByCurrentUser()) {
            View ownerHighlight = findView(R.id.list_user_avatar_highlight);
            ownerHighlight.setVisibility(View.GONE);
        }
        
        // The switch is set from the stored following flag of the loaded list.
        switchView.setOnOption(pageList.isFollowing());
        
        if (pageList.getDescription() != null) {
            descriptionView.setText(pageList.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        }
        else {
            // A null description hides the view. Binding a later list that has a description makes
            // it visible again.
            descriptionView.setVisibility(View.GONE);
        }
        primaryBadgeItem.setValue(pageList.getItemCount());
        // The follower badge may be missing from the layout; the item badge is used without a
        // check.
        if (secondaryBadgeItem != null) {
            secondaryBadgeItem.setValue(pageList.getFollowerCount());
        }
    }
    
    private void setFollowing(boolean follow) {
        // The current user is read from the data manager each time this runs.
        ActivitySource user = Registry.dataManager.currentUser;
        // No request is sent when the wanted state already matches the stored flag, for example
        // asking to follow a list already followed.
        if (follow != pageList.getList().following) {
            // Each branch builds its observer with a message naming the list that matches the
            // action taken.
            if (!follow) {
                Registry.dataManager.unfollowList(new FollowListObserver(this, getString(R.string.discover_list_unfollowing_list, pageList.getList().name)), pageList.getList(), user);
            }
            else {
                Registry.dataManager.followList(new FollowListObserver(this, getString(R.string.discover_list_following_list, pageList.getList().name)), pageList.getList(), user);
            }
        }
    }
}
