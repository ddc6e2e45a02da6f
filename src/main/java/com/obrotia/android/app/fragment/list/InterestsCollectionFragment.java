/*
 * Grid of the interests a user follows, where each tap starts a stumble session for that
 * interest's page. The adapter is installed without animation and setup requests no page, so
 * loading waits for a selection callback, for example one started by setUserIdAndLoadData. Each
 * callback fetches the whole interest list for userId and hands it to setDataSource.
 */
package com.obrotia.android.app.fragment.list;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.InterestGridAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.model.ModelMode;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Fragment that displays all interests that a ObroTia user follows
 */
public class InterestsCollectionFragment extends BaseCollectionFragment<SuTopic> {
    private static final String LOG_TAG = InterestsCollectionFragment.class.getSimpleName();

    @Override
    public void setupViews() {
        super.setupViews();
        setupAnimatedAdapter();
    }

    private void setupAnimatedAdapter() {
        SuLog.infoIf(false, LOG_TAG, "setupList");
        InterestGridAdapter adapter = new InterestGridAdapter(appContext);
        adapter.setSelectionListener(this);
        adapter.setOnItemClickObserver(clickObserver);

        setAdapter(adapter);
        gridView.setFastScrollEnabled(true);
    }

    @Override
    public void onSelectionChanged(int page) {
        Registry.apiClient.getInterestsForUser(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser data) {
                onInterestsLoaded(request, data);
            }
        }, userId);
    }

    protected void onInterestsLoaded(ApiRequest request, SuUser data) {
        if (request.isCompleted()) {
            setDataSource(data.interests);
        }
        // Runs whatever the outcome, so progress is hidden even when the list is left unchanged.
        onDataLoaded();
    }

    private OnListItemClickObserver<InterestGridItem.InterestGridHolder> clickObserver = new OnListItemClickObserver<InterestGridItem.InterestGridHolder>() {
        @Override
        public void onItemClick(InterestGridItem.InterestGridHolder holder) {
            // The holder's model is cast to ModelPageSummary, so a model of another type would
            // throw ClassCastException here.
            ModelPageSummary modelSummary = (ModelPageSummary)holder.model;
            ModelMode mode = new ModelMode(modelSummary.getPage());
            StumbleActivity.startForMode(getActivity(), mode);
        }
    };
}
