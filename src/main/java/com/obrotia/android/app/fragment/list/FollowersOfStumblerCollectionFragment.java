/*
 * Lists the followers of one user, identified by a numeric id. loadPage hands a
 * StumblerFollowersObserver to the data manager, and handleResponse fills the collection and trims
 * the pagination total, ending with onPageLoaded.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.types.CollectionType;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.ActivitySource;

public class FollowersOfStumblerCollectionFragment extends BaseFollowersCollectionFragment {
    
    public static BaseFollowersCollectionFragment newInstanceForStumbler(int userId) {
        FollowersOfStumblerCollectionFragment pageFragment = new FollowersOfStumblerCollectionFragment();
        
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("list_type", CollectionType.FOLLOWERS_OF_STUMBLER.ordinal());
        
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    
    @Override
    public void loadPage(int page) {
        Registry.dataManager.loadUserFollowers(new StumblerFollowersObserver(this), userId, page);
    }
    
    protected void handleResponse(final ActivityStore request, final ActivitySource response) {
        // Only a reply for this fragment's userId is applied; replies for other users are dropped.
        if (response != null && response.userId == userId) {
            if (request.isSuccessful()) {
                setCollection(response.followers);
            }

            // The total is lowered only when the reply reports itself fully loaded, so a partial
            // record's follower count cannot cut paging short; a total of 30 against a full count
            // of 25 becomes 25.
            if (pagination != null && response.isFullyLoaded() && response.followerCount < pagination.getTotalCount()) {
                pagination.setTotalCount(response.followerCount);
            }
            onPageLoaded();
        }
    }
    
    /**
     * Refresh does nothing here and does not call the parent's onRefreshData.
     */
    @Override
    public void onRefreshData() {
    }
    
}
