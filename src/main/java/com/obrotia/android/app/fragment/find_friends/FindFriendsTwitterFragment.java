/*
 * Supplies the Twitter-specific parts of the find-friends screen to BaseFindFriendsSocialFragment:
 * the request code, the look and texts of the connect button, and the friend and linking requests.
 * fetchFriends asks the API for external friends and shows either the friend list, the empty view
 * or the connect view, depending on the result and on whether the call is a retry.
 * startAuthentication opens TwitterAuthActivity with the app's consumer key and secret.
 * handleAuthResult turns the returned Intent into a TwitterInfo and links it to the account. A
 * successful link calls fetchFriends(true), so the fetch that follows a link is always a retry and
 * never falls back to the connect view.
 */
package com.obrotia.android.app.fragment.find_friends;

import android.content.Intent;
import android.text.TextUtils;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.TwitterAuthActivity;
import com.obrotia.android.app.connect.TwitterInfo;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.FriendsResult;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

import java.util.HashMap;
import java.util.List;

public class FindFriendsTwitterFragment extends BaseFindFriendsSocialFragment {
    private static final String TAG = FindFriendsTwitterFragment.class.getSimpleName();

    @Override
    protected int getAuthRequestCode() {
        return 18;
    }

    @Override
    protected int getConnectBackground() {
        return R.drawable.btn_selector_find_friends_connect_twitter;
    }

    @Override
    protected int getConnectImage() {
        return R.drawable.image_selector_find_friends_twitter;
    }

    @Override
    protected String getConnectText() {
        return getString(R.string.btn_action_connect_with_twitter);
    }

    @Override
    protected String getNetworkName() {
        return getString(R.string.twitter);
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.find_friends_error_no_twitter_contacts);
    }

    @Override
    protected void fetchFriends(final boolean retry) {
        SuLog.log(false, TAG, "requestFindFriends: " + retry);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Only the presence of the "retry" key carries meaning; HashMap accepts the null value
        // stored under it.
        if (retry) {
            data.put("retry", null);
        }
        // The same action value goes into the map under "type" and is also passed as a separate
        // argument to findFriendsExternal.
        final int action = 1;
        data.put("type", action);

        Registry.apiClient.findFriendsExternal(new SuRequestObserverResultAndroid(
                this) {

            @Override
            public void onSuccess(final ApiRequest request,
                                             final SuDataModel result) {
                // The cast assumes this request always delivers a FriendsResult; any other
                // SuDataModel subtype would throw ClassCastException here.
                onFindFriendsSuccess(request, (FriendsResult) result);
            }

            @Override
            public void onFailure(final ApiRequest request,
                                            final SuDataModel result) {
                onFindFriendsFailed(request, (FriendsResult) result);
            }

            public void onFindFriendsSuccess(final ApiRequest request,
                    final FriendsResult result) {
                SuLog.log(false, TAG, "*** onResultSuccess[findFriendsExternal]");
                hideLoading();
                // The result must be set on friendsModel first so that getFriends returns the new
                // list, which the adapter then receives.
                friendsModel.setResult(result);
                final List newFriends = friendsModel.getFriends();
                friendsAdapter.setFriends(newFriends);
                SuLog.log(false, TAG,
                        "*** *** mNewFriends: " + newFriends.size());
                // A list with zero entries counts as no friends found, so the empty view is shown
                // instead of a blank list.
                if (newFriends.size() > 0) {
                    showFriendsList();
                } else {
                    showEmptyView();
                }
            }

            public void onFindFriendsFailed(final ApiRequest request,
                    final FriendsResult p) {
                SuLog.log(false, TAG, "*** onResultFailed[findFriendsExternal]");
                hideLoading();
                // On a retry, which follows a fresh link, every failure ends in the empty view and
                // an "unable to retrieve" toast. On a first attempt, only error code 12020 returns
                // to the connect view. For example, retry=false with code 12020 shows the connect
                // view, while retry=false with no error object or any other code shows the empty
                // view and the toast.
                if (retry) {
                    showEmptyView();
                    ToastUtil.showShortToast(String.format(
                            getString(R.string.unable_retrive),
                            getString(R.string.twitter)));
                } else {
                    // The null check is needed because a failure can arrive without an error
                    // object; that case takes the toast branch.
                    if (request.error != null
                            && request.error.code == 12020) {
                        showConnectView();
                    } else {
                        showEmptyView();
                        ToastUtil.showShortToast(String.format(
                                getString(R.string.unable_retrive),
                                getString(R.string.twitter)));
                    }
                }
            }
        }, action, data);
    }

    @Override
    protected void startAuthentication() {
        SuLog.log(false, TAG, "requestAuthentication");
        // Both values are read from string resources and handed straight to TwitterAuthActivity,
        // which performs the sign-in and returns its result to this fragment.
        final String consumerKey = getString(R.string.twitter_consumer_key);
        final String consumerSecret = getString(R.string.twitter_consumer_secret);
        TwitterAuthActivity.startForResult(this, consumerKey, consumerSecret);
    }

    @Override
    protected void handleAuthResult(Intent data) {
        SuLog.log(false, TAG, "requestLinking");
        // The token, token secret, account id and account name that are read from this object are
        // the four arguments passed to linkTwitter.
        final TwitterInfo tw_info = TwitterAuthActivity.buildTwitterInfo(data);
        Registry.apiClient.linkTwitter(new SuRequestObserverResultAndroid(
                this) {
            @Override
            public void onSuccess(final ApiRequest request,
                    final SuDataModel result) {
                onLinkSuccess(request, (SuDataModelSuccess) result);
            }

            @Override
            public void onFailure(final ApiRequest request,
                    final SuDataModel result) {
                onLinkFailed(request, (SuDataModelSuccess) result);
            }

            public void onLinkSuccess(
                    final ApiRequest request,
                    final SuDataModelSuccess result) {
                SuLog.log(false, TAG, "*** onResultSuccess[linkTwitter]");
                // Loading is not hidden here, so the indicator stays up until the follow-up fetch
                // finishes. Passing true makes a fetch failure end in the empty view rather than
                // in the connect view.
                fetchFriends(true);
            }

            public void onLinkFailed(
                    final ApiRequest request,
                    final SuDataModelSuccess result) {
                SuLog.log(false, TAG, "*** onResultFailed[linkTwitter]");
                // A failed link puts the screen back on the connect view, so the user can start
                // authentication again.
                hideLoading();
                showConnectView();
                // The variable stays null unless a known error code sets it.
                // TextUtils.isEmpty(null) is true, which selects the generic "unable to connect"
                // toast.
                String mess = null;

                if (request.error != null) {
                    switch (request.error.code) {
                        // Only error code 14020 gets its own "account already exists" message.
                        // Every other code, and a missing error, falls through to the generic
                        // toast.
                        case 14020:
                            mess = String.format(
                                    getString(R.string.account_already_exist),
                                    getString(R.string.twitter));
                            break;
                    }
                }

                if (TextUtils.isEmpty(mess)) {
                    ToastUtil.showShortToast(String.format(
                            getString(R.string.unable_connect),
                            getString(R.string.twitter)));
                } else {
                    ToastUtil.showShortToast(mess);
                }
            }
        }, tw_info.getToken(), tw_info.getTokenSecret(), tw_info.getAccountId(), tw_info.getAccountName());
    }

}
