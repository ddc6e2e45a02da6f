/*
 * Lists the users that a given user follows. onSelectionChanged does nothing for a negative user
 * id. For the logged-in user it asks ModelCurrentUser for the followings; for anyone else it calls
 * getFollowing with the fragment's user id and the callback id. Both paths end in
 * onFollowingsResult, which drops null or mismatched responses, binds the list on completion,
 * trims the size to the server count and calls onDataLoaded. onResumeRefresh rebinds the logged-in
 * user's list from the model's logged user.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;

public class StumblersFollowingsFragment extends BaseFollowsFragment {

    private static final String LOG_TAG = "StumblersFollowingsFragment";

    public static StumblersFollowingsFragment newInstance(int userId) {
        StumblersFollowingsFragment fragment = new StumblersFollowingsFragment();

        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putInt(USER_ID_KEY, userId);
        fragment.setArguments(args);

        return fragment;
    }

    // ======================================================================
    // Request
    // ======================================================================
    @Override
    public void onSelectionChanged(final int userId) {
        SuLog.infoIf(false, LOG_TAG, "loadData: " + userId);
        SuLog.infoIf(false, LOG_TAG, "*** mUserId: " + this.userId);
        try {
            // The catch only protects this log line when there is no client or no logged-in user.
            SuLog.infoIf(false, LOG_TAG, "*** mLoggedUser: " + Registry.apiClient.loggedInUser.userId);
        } catch (NullPointerException e) {
            SuLog.infoIf(false, LOG_TAG, "*** mLoggedUser is NULL!");
        }

        // Nothing to load without a valid user id
        if (this.userId < 0) {
            return;
        }

        final ModelCurrentUser modelCurrentUser = ModelCurrentUser.getInstance();
        // Two sources feed the same handler: the logged-in user's model, or a plain API request
        // that also carries the callback id.
        if (modelCurrentUser.isLoggedUserId(this.userId)) {
            // Followings of the logged user
            modelCurrentUser.requestFollowing(new SuRequestObserverAndroid<SuUser>(this) {
                @Override
                public void onResult(final ApiRequest request, final SuUser user) {
                    onFollowingsResult(request, user);
                }
            });
        } else {
            Registry.apiClient.getFollowing(new SuRequestObserverAndroid<SuUser>() {
                @Override
                public void onResult(final ApiRequest request, final SuUser suUser) {
                    onFollowingsResult(request, suUser);
                }
            }, this.userId, userId);
        }
    }

    // ======================================================================
    // Response
    // ======================================================================
    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();

        final ModelCurrentUser modelCurrentUser = ModelCurrentUser.getInstance();
        if (modelCurrentUser.isLoggedUserId(this.userId)) {
            // Only the logged-in user's own list is reset here, to the following collection held
            // by the model's logged user.
            setDataSource(modelCurrentUser.getLoggedUser().following);
        }
    }

    private void onFollowingsResult(final ApiRequest request, final SuUser user) {
        SuLog.infoIf(false, LOG_TAG, "*** onResult[getSuUserFollowing]: " + request.isCompleted());

        if (user == null) {
            return;
        }

        // A response for another user is logged and dropped, also without onDataLoaded.
        if (user.userId != this.userId) {
            SuLog.infoIf(false, LOG_TAG, "*** *** UserId does not match: " + user.userId + " | " + this.userId);
            return;
        }

        if (request.isCompleted()) {
            SuLog.infoIf(false, LOG_TAG, "*** *** Following.size(): " + user.following.getSize());
            setDataSource(user.following);
        }

        // Update count
        if (dataSource != null && user.isCountsLoaded() && user.followingCount < dataSource.getSize()) {
            dataSource.setSize(user.followingCount);
        }

        onDataLoaded();
    }
}
