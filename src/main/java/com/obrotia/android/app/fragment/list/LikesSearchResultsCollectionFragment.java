/*
 * Likes grid narrowed to a search query for one user. newInstance packs the user id and the query
 * into the arguments. The base onCreate reads the id, and this onCreate restores the query,
 * preferring saved state over the arguments. setupViews starts a user lookup that fills in the
 * display name for titles, then asks for page 0. Each selection runs searchLikes with the stored
 * query, and its result replaces the grid's data. A tap on a result sends a metric before the
 * parent opens the stumble screen.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.LikesModel;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class LikesSearchResultsCollectionFragment extends LikesCollectionFragment {
    private static final String LOG_TAG = LikesSearchResultsCollectionFragment.class.getSimpleName();
    /**
     * Used both as the argument key and as the saved-state key for the query.
     */
    private static final String QUERY_KEY = LikesSearchResultsCollectionFragment.class.getCanonicalName() + ".KEY_QUERY";

    private String query;

    public static LikesSearchResultsCollectionFragment newInstance(String query, int userId) {
        LikesSearchResultsCollectionFragment fragment = new LikesSearchResultsCollectionFragment();

        Bundle args = new Bundle();
        args.putInt(USER_ID_KEY, userId);
        args.putString(QUERY_KEY, query);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // No id came from the arguments, since the base leaves userId at 0, so neither the name
        // lookup nor the search is started.
        if (userId == 0)  {
            SuLog.infoIf(false, LOG_TAG, "*** mUserId is not set. Ignoring..");
            return;
        }

        // The name arrives asynchronously, so a tap made before it arrives builds its title with
        // an empty name.
        Registry.apiClient.getUser(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser responseModel) {
                if (request.isCompleted()) {
                    setDisplayName(responseModel.getDisplayName());
                }
            }
        }, userId);

        removeItem(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the query lets onCreate restore it from saved state ahead of the arguments.
        outState.putString(QUERY_KEY, query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so a saved bundle without the key leaves query null
        // even if the arguments hold one.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(QUERY_KEY))
                query = savedInstanceState.getString(QUERY_KEY);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey(QUERY_KEY))
                    query = args.getString(QUERY_KEY);
            }
        }

        if (query == null)
            return;

        SuLog.infoIf(false, LOG_TAG, "*** mQuery: " + query);
    }

    @Override
    public void onSelectionChanged(int selection) {
        SuLog.infoIf(false, LOG_TAG, "loadData: " + selection);
        Registry.apiClient.searchLikes(new SuRequestObserverAndroid<LikesModel>() {
            @Override
            public void onResult(ApiRequest request, LikesModel responseData) {
                onLikesLoaded(request, responseData);
            }
        }, userId, query);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on a search result counts as one; the plain likes grid sends no metric.
        if (getItem(position) != null) {
            SuMetricEnum.send(MetricAction.TAP_SEARCH_LIKES_RESULT);
        }
        super.onItemClick(parent, view, position, id);
    }

    protected void onLikesLoaded(ApiRequest request, LikesModel data) {
        SuLog.infoIf(false, LOG_TAG, "onRequestLikesWithTerm");
        if (request.isCompleted()) {
            SuLog.infoIf(false, LOG_TAG, "*** size: " + data.likes.getSize());
            setDataSource(data.likes);
            // Needed because setDataSource notifies only when a different list object arrives;
            // this call refreshes the grid on every completed request.
            notifyDataChanged();
        } else {
            SuLog.infoIf(false, LOG_TAG, "*** Request failed!");
        }

        // Hides progress directly rather than through onDataLoaded, on success and failure alike.
        hideProgress();
    }
}
