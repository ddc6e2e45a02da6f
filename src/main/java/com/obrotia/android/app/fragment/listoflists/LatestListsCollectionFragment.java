/*
 * Shows recently created lists: each requested offset goes to getRecentLists with the logged-in
 * user, and the response goes to the shared handler. That handler replaces the data source on
 * success and always ends loading.
 */
package com.obrotia.android.app.fragment.listoflists;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuggestListsModel;

public class LatestListsCollectionFragment extends BaseListOfListsCollectionFragment {

    public static LatestListsCollectionFragment newInstance() {
        return new LatestListsCollectionFragment();
    }

    @Override
    public void onSelectionChanged(int offset) {
        Registry.apiClient.getRecentLists(new SuRequestObserverAndroid<SuggestListsModel>() {
            @Override public void onResult(ApiRequest request, SuggestListsModel result) {
                handleListResponse(request, result);
            }
        }, Registry.apiClient.loggedInUser, offset);
    }
}
