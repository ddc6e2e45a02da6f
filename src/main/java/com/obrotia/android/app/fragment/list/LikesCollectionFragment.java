/*
 * Grid of the pages a user has liked. Each selection callback fetches that page of likes for
 * userId, but only when the id passes the positive-id check. It also records the page index so
 * onResumeRefresh can fetch that page again. A tap hands the tapped URL, a title built from
 * displayName and the current item count to the stumble screen for that user's likes. This class
 * requests no first page itself; that waits for setUserIdAndLoadData or another page request.
 */
package com.obrotia.android.app.fragment.list;

import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.adapters.UrlAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

public class LikesCollectionFragment extends BaseCollectionFragment<UrlModel> implements AdapterView.OnItemClickListener, SelectionListener {
    private static final String LOG_TAG = LikesCollectionFragment.class.getSimpleName();

    /**
     * Last page index requested; a resume refreshes this page rather than page 0.
     */
    private int requestedPage;
    /**
     * Used only for titles; null is shown as an empty name.
     */
    private String displayName;

    @Override
    public void setupViews() {
        super.setupViews();
        UrlAdapter adapter = new UrlAdapter(activity);
        adapter.setSelectionListener(this);

        setAnimatedAdapter(adapter, true);
        gridView.setFastScrollEnabled(false);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSelectionChanged(final int pageIndex) {
        SuLog.infoIf(false, LOG_TAG, "loadData: "+pageIndex);

        // Ids that ModelUser.isPositiveId rejects skip the request and leave requestedPage
        // unchanged.
        if (!ModelUser.isPositiveId(userId)) {
            SuLog.info(LOG_TAG, "*** mUserId is not set. Request for Likes ignored.");
            return;
        }

        requestedPage = pageIndex;
        Registry.apiClient.getLikeHistory(new SuRequestObserverAndroid<SuUser>(this) {
            @Override
            public void onResult(ApiRequest request, SuUser data) {
                    SuLog.infoIf(false, LOG_TAG, "onRequest[SuUserFavorites]: " + request.isCompleted());
                    if (request.isCompleted()) {
                        SuLog.infoIf(false, LOG_TAG, "*** favorites_count: " + data.likesCount);
                        SuLog.infoIf(false, LOG_TAG, "*** favorites.size(): " + data.likes.getSize());
                        setDataSource(data.likes);
                    }
                    onDataLoaded();
            }
        }, userId, pageIndex);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, LOG_TAG, "refreshFragment: " + requestedPage);
        // Refetches the last requested page, then the base call refreshes the grid with the data
        // it holds now.
        onSelectionChanged(requestedPage);
        super.onResumeRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuLog.infoIf(false, LOG_TAG, "onItemClick: " + position);

        final int itemCount = getItemCount();
        // An empty grid means the tap cannot be matched to a like, so nothing opens.
        if (itemCount <= 0) {
            SuLog.warning(LOG_TAG, "*** This should never happen. This user has no likes, or the likes count is out of sync.");
            return;
        }

        UrlModel url = getItem(position);
        if (url != null) {
            StumbleActivity.startForUserLikes(getActivity(), userId, displayName, url.urlId, buildTitle(), itemCount);
        } else {
            SuLog.warning(LOG_TAG, "*** Url is NULL! Ignored.");
        }
    }

    private String buildTitle() {
        String title = (displayName != null) ? displayName : "";
        // The resource is a format string that receives the name; for example, when no display
        // name is set, the empty string is substituted.
        return String.format(getString(R.string.selector_menu_modes_users_likes), title);
    }

    public void setDisplayName(String displayName) {
        SuLog.infoIf(false, LOG_TAG, "setDisplayName: " + displayName);
        this.displayName = displayName;
    }
}
