/*
 * Shows a horizontal strip of the pages a user has liked. The user id comes through setUserId or
 * is already set when loadData runs; either path reads the user record straight from the data
 * manager's loadUser result and requests page 0 through ProfileLikesObserver, whose reply reaches
 * handleResponse. Tapping an entry opens StumbleActivity for that URL with a title built from the
 * user's display name.
 */
package com.obrotia.android.app.fragment.list;

import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.ProfileLikeAdapter;
import com.obrotia.android.app.adapters.generic.OnLoadMoreListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.HorizontalListView;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.ActivitySource;
import com.obrotia.api.objects.datamodel.SuUrl;

public class ProfileLikePreviewCollectionFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, OnLoadMoreListener {
    
    private static final String TAG = ProfileLikePreviewCollectionFragment.class.getSimpleName();
    
    private HorizontalListView listView;
    private ProfileLikeAdapter adapter;
    /**
     * Last page requested, so onRefreshData reloads that page rather than the first.
     */
    private int currentPage;
    
    protected int userId;
    protected ActivitySource user = null;
    
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_horizontal_collection_layout;
    }
    
    @Override
    public void loadData() {
        setupView();
        // Zero means no user was set; the view is still built but nothing is requested.
        if (userId == 0) {
            SuLog.log(false, TAG, "*** mUserId is not set. Ignoring..");
        }
        else {
            // loadUser gets no observer here; the user is taken from the value it returns at once
            // rather than from a callback.
            user = (ActivitySource) Registry.dataManager.loadUser(null, userId).result;
            loadPage(0);
        }
    }
    
    private void setupView() {
        adapter = new ProfileLikeAdapter(context);
        adapter.setOnLoadMoreListener(this);
        listView = (HorizontalListView) findView(R.id.horizontalListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void loadPage(int page) {
        currentPage = page;
        Registry.dataManager.loadUserLikes(new ProfileLikesObserver(this), userId, page);
    }
    
    protected void handleResponse(final ActivityStore request, final ActivitySource user) {
        // On failure the adapter keeps its previous items, but onLoadFinished still runs.
        if (request.isSuccessful()) {
            // The user parameter shadows the field: only its likes are used, and the field keeps
            // the record loaded earlier.
            adapter.setCollection(user.likes);
            adapter.notifyDataSetChanged();
        }
        onLoadFinished();
    }
    
    @Override
    public void onRefreshData() {
        loadPage(currentPage);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuUrl url = adapter.getItemAt(position);
        if (url != null) {
            // user here is the field set by loadData or setUserId, not the one from the last
            // reply.
            StumbleActivity.start(getActivity(), user, url.urlId, buildTitle(user));
        }
    }
    
    private String buildTitle(ActivitySource user) {
        return String.format(getString(R.string.title_activity_user_profile), user.getDisplayName());
    }
    
    /**
     * Requests page 0 at once; the reply's handleResponse uses adapter, which only setupView in
     * loadData creates.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        this.user = (ActivitySource) Registry.dataManager.loadUser(null, this.userId).result;
        loadPage(0);
    }
}
