/*
 * Shows the lists a user created, paging through getUserLists with its last flag false. A list
 * opens as deletable when its owner is the logged-in user. newInstance stores the user id in the
 * fragment arguments under USER_ID_KEY.
 */
package com.obrotia.android.app.fragment.listoflists;

import android.os.Bundle;
import android.widget.ImageView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.activity.list_details.ListDetailsActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;

public class CreatedListsCollectionFragment extends BaseListOfListsCollectionFragment {
    private static final String TAG = "CreatedListsCollectionFragment";

    @Override
    public void onSelectionChanged(int offset) {
        Registry.apiClient.getUserLists(new SuRequestObserverAndroid<SuUser>() {
            @Override public void onResult(ApiRequest request, SuUser user) {
                handleListResponse(request, user);
            }
        }, userId, offset, false);
    }

    public static CreatedListsCollectionFragment newInstance(int userId) {
        CreatedListsCollectionFragment fragment = new CreatedListsCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID_KEY, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overload for SuUser responses: takes createdLists on success, then lowers the data source
     * size to ownedListsCount when counts are loaded. For example, size 40 with count 37 becomes
     * 37; a count above the size leaves it unchanged.
     */
    protected void handleListResponse(ApiRequest request, SuUser result) {
        if (request.isCompleted()) {
            setDataSource(result.createdLists);
        }

        if (dataSource != null && result.isCountsLoaded()
                && result.ownedListsCount < dataSource.getSize()) {
            dataSource.setSize(result.ownedListsCount);
        }

        onDataLoaded();
    }

    @Override
    public void openListDetails(ModelPageList item, ImageView cardImage) {
        final boolean openComplete = item.hasUrl();
        if (openComplete) {
            adapter.setOnItemClickObserver(null);

            Integer currentUserId;
            // With no logged-in user the field access throws, and the id falls back to 0.
            try {
                currentUserId = Registry.apiClient.loggedInUser.userId;
            } catch (NullPointerException e) {
                currentUserId = 0;
            }
            // An owner id of 12 with logged-in user 12 gives true; any mismatch opens the list
            // read-only.
            boolean isDeletable = item.getPage().owner.userId == currentUserId.intValue();

            ListDetailsActivity.start(getActivity(), cardImage, item.getPage().id, isDeletable, item.getCoverUrl());
        }
    }
}
