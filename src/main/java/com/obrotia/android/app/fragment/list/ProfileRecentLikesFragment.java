/*
 * Horizontal strip of a profile's recent likes, driven by BaseUserFragment's profileModel.
 * onUserSet loads page 0, each selection fetches that page of the user's like history, and a
 * resume fetches the last requested page again. Results go straight into the ProfileUrlAdapter,
 * not through the collection base class. A tap opens the stumble screen for that user's likes,
 * starting at the tapped URL and titled with the user's display name.
 */
package com.obrotia.android.app.fragment.list;

import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.adapters.ProfileUrlAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseUserFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.HorizontalListView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

/**
 * Fragment that displays Recent Likes on a profile page
 */
public class ProfileRecentLikesFragment extends BaseUserFragment implements AdapterView.OnItemClickListener, SelectionListener {
    private static final String LOG_TAG = ProfileRecentLikesFragment.class.getSimpleName();

    private HorizontalListView likesList;
    private ProfileUrlAdapter likesAdapter;
    /**
     * Last page requested; onResumeRefresh uses it, so a resume before any load fetches page 0.
     */
    private int requestedPage;

    @Override
    public void setupViews() {
        setupList();
    }

    private void setupList() {
        SuLog.infoIf(false, LOG_TAG, "setupList");

        likesAdapter = new ProfileUrlAdapter(activity);
        likesAdapter.setSelectionListener(this);

        likesList = (HorizontalListView)findView(R.id.profile_likes_HorizontalListView);
        likesList.setAdapter(likesAdapter);
        likesList.setOnItemClickListener(this);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, LOG_TAG, "refreshFragment");
        onSelectionChanged(requestedPage);
    }

    @Override
    public void onSelectionChanged(final int pageIndex) {
        SuLog.infoIf(false, LOG_TAG, "loadData: "+pageIndex);

        // Without a profile id nothing is requested, and requestedPage keeps its old value.
        if (!profileModel.hasId()) {
            SuLog.infoIf(false, LOG_TAG, "*** Invalid userId. Loading cancelled.");
            return;
        }

        requestedPage = pageIndex;
        Registry.apiClient.getLikeHistory(new SuRequestObserverResultAndroid() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel responseData) {
                // The result observer is untyped, so the response is cast to SuUser here and in
                // onFailure.
                onFavoritesSuccess(request, (SuUser) responseData);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel responseData) {
                onFavoritesFailure(request, (SuUser) responseData);
            }

            public void onFavoritesSuccess(ApiRequest request, SuUser data) {
                // Progress is hidden first on both success and failure, before any data is
                // applied.
                hideProgress();
                SuLog.infoIf(false, LOG_TAG, "onResultSuccess[getSuUserFavorites]");
                // A success callback whose request is not completed leaves the strip unchanged.
                if (request.isCompleted()) {
                    likesAdapter.setDataSource(data.likes);
                    likesAdapter.notifyDataSetChanged();
                }
            }

            public void onFavoritesFailure(ApiRequest request, SuUser data) {
                hideProgress();
                SuLog.infoIf(false, LOG_TAG, "onResultFailed[getSuUserFavorites]");
            }
        }, profileModel.getUserId(), pageIndex);
    }

    @Override
    public void onUserSet() {
        SuLog.infoIf(false, LOG_TAG, "onUserUpdated");
        onSelectionChanged(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuLog.infoIf(false, LOG_TAG, "onItemClick");
        // Without a profile user no title or count can be built, so the tap is ignored.
        if (!profileModel.hasUser())
            return;

        UrlModel url = likesAdapter.getModel(position);
        if (url == null)
            return;

        StumbleActivity.startForUser(
                getActivity(),
                profileModel.getUser(),
                url.urlId,
                buildTitle(profileModel.getUser()),
                profileModel.getLikeCount());
    }

    private String buildTitle(SuUser user) {
        return String.format(getString(R.string.selector_menu_modes_users_likes), user.getDisplayName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_recent_likes_fragment;
    }
}
