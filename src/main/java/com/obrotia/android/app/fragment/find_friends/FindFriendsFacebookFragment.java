/*
 * Facebook version of the social find-friends screen. fetchFriends asks the server for Facebook
 * friends through findFriendsExternal, and a not-linked error shows the connect view. Connecting
 * launches FacebookAuthActivity with request code 17. On completion, handleAuthResult checks the
 * current access token and its basic permissions, then links the account through linkFacebook
 * using the token info from the result intent. A successful link fetches again with fromLink set
 * to true. Every failure path hides loading and shows either the connect view or the empty view,
 * most of them with a toast.
 */
package com.obrotia.android.app.fragment.find_friends;

import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.FacebookAuthActivity;
import com.obrotia.android.app.connect.FacebookTokenInfo;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelFriend;
import com.obrotia.android.app.util.FacebookUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.FriendsResult;

import java.util.HashMap;
import java.util.List;

public class FindFriendsFacebookFragment extends BaseFindFriendsSocialFragment {
    private static final String facebookLogTag = FindFriendsFacebookFragment.class.getSimpleName();

    @Override
    protected int getConnectBackground() {
        return R.drawable.btn_selector_find_friends_connect_facebook;
    }

    @Override
    protected String getConnectText() {
        return getString(R.string.btn_action_connect_with_facebook);
    }

    @Override
    protected void startAuthentication() {
        SuLog.log(false, facebookLogTag, "requestAuthentication");

        Intent intent = new Intent(activity, FacebookAuthActivity.class);
        intent.putExtra(FacebookAuthActivity.EXTRA_AUTH_TYPE, FacebookAuthActivity.AuthType.BASIC.name());
        // Must equal getAuthRequestCode; otherwise the base onActivityResult passes the result to
        // the superclass instead of handling it.
        startActivityForResult(intent, 17);
    }

    @Override
    protected void handleAuthResult(final Intent data) {
        SuLog.log(false, facebookLogTag, "requestLinking");

        AccessToken facebookSession = AccessToken.getCurrentAccessToken();
        // A missing or expired token counts as a failed connect even though the auth activity
        // reported completion.
        if (facebookSession == null || facebookSession.isExpired()){
            SuLog.log(false, facebookLogTag, "*** Facebook sessions is not active.");

            hideLoading();
            showConnectView();
            ToastUtil.showShortToast(getString(R.string.facebook_connect_error));
            return;
        }

        boolean hasBasicPermissions = FacebookUtil.hasBasicPermissions(facebookSession);
        SuLog.log(false, facebookLogTag, "*** hasBasicPermissions: " + hasBasicPermissions);

        if (hasBasicPermissions) {
            // The token and expiry sent to the server come from the result intent, not from the
            // AccessToken checked above.
            FacebookTokenInfo info = FacebookAuthActivity.getTokenInfo(data);

            Registry.apiClient.linkFacebook(new SuRequestObserverResultAndroid(this) {
                @Override
                public void onSuccess(ApiRequest request, SuDataModel result) {
                    handleLinkSuccess(request, (SuDataModelSuccess) result);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel result) {
                    handleLinkFailure(request, (SuDataModelSuccess) result);
                }

                public void handleLinkSuccess(final ApiRequest request, final SuDataModelSuccess response) {
                    SuLog.log(false, facebookLogTag, "*** onResultSuccess[linkFacebook]");

                    // true marks this fetch as following a link, so if it fails the user sees the
                    // empty view and a toast rather than the connect view.
                    fetchFriends(true);
                }

                public void handleLinkFailure(final ApiRequest request, final SuDataModelSuccess response) {
                    SuLog.log(false, facebookLogTag, "*** onResultFailed[linkFacebook]");

                    hideLoading();
                    showConnectView();

                    String errorMessage = null;
                    // Only error code 14020 gets its own message, the account-already-exists text
                    // naming Facebook. Any other error, or no error, falls back to
                    // unable-to-connect.
                    if (request.error != null) {
                        switch (request.error.code) {
                            case 14020:
                                errorMessage = String.format(getString(R.string.account_already_exist),
                                        getString(R.string.facebook));
                                break;
                        }
                    }

                    if (TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showShortToast(String.format(getString(R.string.unable_connect), getString(R.string.facebook)));
                    } else {
                        ToastUtil.showShortToast(errorMessage);
                    }
                }
            }, info.getAccessToken(), info.getExpiration());
        } else {
            hideLoading();
            showConnectView();
            ToastUtil.showShortToast(getString(R.string.facebook_find_friends_error_declined_permissions));
        }
    }

    @Override
    protected String getNetworkName() {
        return getString(R.string.facebook);
    }

    @Override
    protected int getConnectImage() {
        return R.drawable.image_selector_find_friends_facebook;
    }

    @Override
    protected int getAuthRequestCode() {
        return 17;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.find_friends_error_no_facebook_contacts);
    }

    @Override
    protected void fetchFriends(final boolean fromLink) {
        SuLog.log(false, facebookLogTag, "requestFindFriends: " + fromLink);

        HashMap<String, Object> extras = new HashMap<String, Object>();

        // On a retry the "retry" key is present with a null value; on a first load it is absent.
        if (fromLink) extras.put("retry", null);

        extras.put("type", 0);

        // The same request serves both the first load and the retry after a link; only the extras
        // differ.
        Registry.apiClient.findFriendsExternal(new SuRequestObserverResultAndroid(this) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel result) {
                handleFriendsSuccess(request, (FriendsResult) result);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel result) {
                handleFriendsFailure(request, (FriendsResult) result);
            }

            public void handleFriendsSuccess(final ApiRequest request, final FriendsResult result) {
                SuLog.log(false, facebookLogTag, "*** onResultSuccess[findFriendsExternal]");

                hideLoading();

                friendsModel.setResult(result);
                List<ModelFriend> modelFriends = friendsModel.getFriends();
                friendsAdapter.setFriends(modelFriends);

                SuLog.log(false, facebookLogTag, "*** *** mNewFriends: " + modelFriends.size());

                // Any returned friend shows the list and follow button; zero shows the empty view
                // with the no-Facebook-contacts message.
                if (modelFriends.size() > 0) {
                    showFriendsList();
                } else {
                    showEmptyView();
                }
            }

            public void handleFriendsFailure(final ApiRequest request, final FriendsResult result) {
                SuLog.log(false, facebookLogTag, "*** onResultFailed[findFriendsExternal]");

                hideLoading();

                // After a link, any failure counts as a retrieval error. Code 12020 is checked
                // only on a first load, where it shows the connect view without a toast.
                if (fromLink) {
                    showEmptyView();
                    ToastUtil.showShortToast(String.format(getString(R.string.unable_retrive), getString(R.string.facebook)));

                //not linked to facebook
                } else if (request.error != null && request.error.code == 12020) {
                    showConnectView();

                } else {
                    showEmptyView();
                    ToastUtil.showShortToast(String.format(getString(R.string.unable_retrive), getString(R.string.facebook)));
                }
            }
        }, 0, extras);
    }

}
