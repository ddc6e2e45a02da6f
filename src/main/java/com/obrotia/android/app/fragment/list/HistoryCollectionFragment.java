/*
 * Grid of the logged-in user's history of visited pages. setupViews installs a fading UrlAdapter,
 * binds item taps and asks for page 0. Each onSelectionChanged fetches one history page for
 * userId, and onStumblesLoaded swaps in the returned list. A tap stores the tapped UrlModel in the
 * app cache and opens the history viewer.
 */
package com.obrotia.android.app.fragment.list;

import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.view_content.BaseViewContentActivity;
import com.obrotia.android.app.activity.view_content.ViewHistoryActivity;
import com.obrotia.android.app.adapters.UrlAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

/**
 * Fragment that provides access to the current users Stumble history
 */
public class HistoryCollectionFragment extends BaseCollectionFragment<UrlModel> implements AdapterView.OnItemClickListener  {

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            // Replaces any id taken from the arguments: the grid shows the logged-in user's
            // history, or uses 0 when there is no logged-in user.
            userId = Registry.apiClient.loggedInUser.userId;
        } catch (NullPointerException e) {
            userId = 0;
       }

        setupAnimatedAdapter();
        showProgress(false);
        removeItem(0);
    }

    private void setupAnimatedAdapter() {
        UrlAdapter adapter = new UrlAdapter(activity);
        adapter.setSelectionListener(this);

        setAnimatedAdapter(adapter, true);
        gridView.setFastScrollEnabled(false);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UrlModel url = getItem(position);
        if (url == null)
            return;

        // The model is handed over through the app-wide cache under URL_CACHE_KEY, so it must be
        // stored before the activity starts.
        SUApp.getInstance().putCacheValue(BaseViewContentActivity.URL_CACHE_KEY, url);
        ViewHistoryActivity.start(getActivity());
    }

    @Override
    public void onSelectionChanged(final int selectedPage) {
        Registry.apiClient.getStumbleHistory(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser data) {
                onStumblesLoaded(request, data);
            }
        }, userId, selectedPage);
    }

    protected void onStumblesLoaded(ApiRequest request, SuUser data) {
        if (request.isCompleted()) {
            setDataSource(data.stumbles);
        }
        // Called on failure too, so the progress indicator is hidden either way; on failure the
        // grid keeps its previous data.
        onDataLoaded();
    }
}
