/*
 * Lists the followers of one user list: newInstanceForList stores the list id and the
 * FOLLOWERS_OF_LIST type in the arguments, loadPage asks the data manager for a page through
 * ListFollowersObserver, and handleResponse applies the reply.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.types.CollectionType;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.UserList;

public class FollowersOfListCollectionFragment extends BaseFollowersCollectionFragment {
    
    public static BaseFollowersCollectionFragment newInstanceForList(String listId, CollectionType type) {
        FollowersOfListCollectionFragment pageFragment = new FollowersOfListCollectionFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("list_id", listId);
        bundle.putInt("list_type", CollectionType.FOLLOWERS_OF_LIST.ordinal());
        
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    
    @Override
    public void loadPage(int page) {
        Registry.dataManager.loadListFollowers(new ListFollowersObserver(this), listId, page);
    }
    
    protected void handleResponse(final ActivityStore request, final UserList response) {
        // A reply for any other list id is ignored entirely, so it neither replaces the collection
        // nor calls onPageLoaded.
        if (response != null && response.id.equals(listId)) {
            if (request.isSuccessful()) {
                setCollection(response.followers);
            }

            // The total only ever shrinks: with 50 expected and 40 reported it becomes 40, while
            // 60 reported leaves 50. onPageLoaded runs even when the request failed.
            if (pagination != null && response.followerCount < pagination.getTotalCount()) {
                pagination.setTotalCount(response.followerCount);
            }
            onPageLoaded();
        }
    }
    
}
