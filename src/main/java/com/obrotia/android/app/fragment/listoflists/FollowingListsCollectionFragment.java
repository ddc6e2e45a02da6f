/*
 * Shows the lists a user follows, using the same getUserLists call as the created-lists screen
 * with the last flag true. Responses fill the data source from followedLists.
 */
package com.obrotia.android.app.fragment.listoflists;

import android.os.Bundle;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;

public class FollowingListsCollectionFragment extends BaseListOfListsCollectionFragment {

    @Override
    public void onSelectionChanged(int offset) {
        Registry.apiClient.getUserLists(new SuRequestObserverAndroid<SuUser>() {
            @Override public void onResult(ApiRequest request, SuUser user) {
                handleListResponse(request, user);
            }
        }, userId, offset, true);
    }

    public static FollowingListsCollectionFragment newInstance(int userId) {
        FollowingListsCollectionFragment fragment = new FollowingListsCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID_KEY, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Data is taken only from a completed request. The size is clamped down to followedListsCount
     * when counts are loaded and smaller, never raised, and onDataLoaded always runs.
     */
    protected void handleListResponse(ApiRequest request, SuUser result) {
        if (request.isCompleted()) {
            setDataSource(result.followedLists);
        }

        if (dataSource != null && result.isCountsLoaded()
                && result.followedListsCount < dataSource.getSize()) {
            dataSource.setSize(result.followedListsCount);
        }

        onDataLoaded();
    }
}
