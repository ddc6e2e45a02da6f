/*
 * Lists the followers of the user whose id was passed to newInstance. onSelectionChanged sends
 * getFollowers both the fragment's own userId field and the id from the callback. A response is
 * ignored when it is null or belongs to a different user. Otherwise the followers are bound when
 * the request completed, the list size is trimmed to the server's count, and onDataLoaded is
 * called.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;

public class StumblersFollowersFragment extends BaseFollowsFragment {

    public static BaseFollowsFragment newInstance(int userId) {
        StumblersFollowersFragment fragment = new StumblersFollowersFragment();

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
    public void onSelectionChanged(int userId) {
        // this.userId is the fragment's target user; the bare userId is the callback parameter,
        // which shadows that field.
        Registry.apiClient.getFollowers(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(final ApiRequest request, final SuUser user) {
                onFollowersResult(request, user);
            }
        }, this.userId, userId);
    }

    // ======================================================================
    // Response
    // ======================================================================
    protected void onFollowersResult(final ApiRequest request, final SuUser user) {
        // Null responses and responses for another user end here without calling onDataLoaded.
        if (user == null || user.userId != this.userId) {
            return;
        }

        if (request.isCompleted()) {
            setDataSource(user.followers);
        }

        // Update count
        if (dataSource != null && user.isCountsLoaded() && user.followersCount < dataSource.getSize()) {
            dataSource.setSize(user.followersCount);
        }

        onDataLoaded();
    }
}
