/*
 * Lists the accounts a user follows. loadPage requests a page through FollowingsObserver;
 * handleResponse filters by userId, fills the collection, updates the current-user model and trims
 * the pagination total, and onRefreshData shows the followings held by the current-user model.
 */
package com.obrotia.android.app.fragment.list;

import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.activity.FindConnectionsActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.ActivitySource;

public class FollowingsCollectionFragment extends BaseFollowersCollectionFragment {
    
    public static FollowingsCollectionFragment newInstanceForUser(int userId) {
        FollowingsCollectionFragment pageFragment = new FollowingsCollectionFragment();
        
        Bundle bundle = new Bundle();
        // Unlike the follower factories, no list_type is stored in the arguments.
        bundle.putInt("user_id", userId);
        
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    
    @Override
    public void loadPage(int page) {
        Registry.dataManager.loadUserFollowings(new FollowingsObserver(this), userId, page);
    }
    
    protected void handleResponse(final ActivityStore request, final ActivitySource response) {
        if (response != null && response.userId == userId) {
            if (request.isSuccessful()) {
                // the current user follows nobody and has no followers: suggest finding connections
                if (response.followingCount == 0 && response.followerCount == 0 && Registry.dataManager.isCurrentUser(userId)) {
                    Intent intent = new Intent(getActivity(), FindConnectionsActivity.class);
                    startActivity(intent);
                }
                setCollection(response.followings);
                // The current-user model is updated after every successful reply, not only when
                // userId is the current user.
                ModelCurrentUser.getInstance().update();
            }

            // Same shrink-only rule as for followers, using followingCount: a fully loaded record
            // with 12 followings against a total of 20 sets the total to 12.
            if (pagination != null && response.isFullyLoaded() && response.followingCount < pagination.getTotalCount()) {
                pagination.setTotalCount(response.followingCount);
            }
            onPageLoaded();
        }
    }
    
    @Override
    public void onRefreshData() {
        super.onRefreshData();
        ModelCurrentUser user = ModelCurrentUser.getInstance();
        // Refresh always shows the current user's followings, whichever userId this fragment was
        // created for.
        setCollection(user.getUser().followings);
    }
    
}
