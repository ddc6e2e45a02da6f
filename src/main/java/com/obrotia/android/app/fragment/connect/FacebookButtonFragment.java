/*
 * Turns a Facebook sign-in from one button into an app session. A click registers loginCallback
 * and starts the SDK login, whose result comes back through onActivityResult into callbackManager.
 * A Graph me-request then fills an SuFacebookData, and handleAuthedUserInfo tries an app login
 * with the token. Success routes new users to interest setup and others to a deep link or
 * StumbleActivity; error 14001 goes through the inherited e-mail link dialog and then
 * linkFacebook. Each failure and cancel helper hides progress, resets state to STATE_DEFAULT and
 * logs out of Facebook.
 */
package com.obrotia.android.app.fragment.connect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.interests.AddInterestsGridViewActivity;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.connect.BaseConnectFragment.ConnectResult;
import com.obrotia.android.app.util.FacebookUtil;
import com.obrotia.android.app.util.SUTransitionUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuFacebookData;
import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.enums.ConnectProvider;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;
import com.obrotia.metricreport.metrics.SuMetricLogin;
import com.obrotia.metricreport.metrics.SuMetricRegistration;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookButtonFragment extends BaseConnectFragment
                                    implements View.OnClickListener
{
    private static final String TAG = "FacebookButtonFragment";

    private Button facebookButton;
    private SuFacebookData facebookData;
    private CallbackManager callbackManager;
    /**
     * Drives the flow. It becomes STATE_LOGIN when profile data arrives, STATE_LOGIN_PERMISSIONS
     * after a token fails validation, STATE_SIGNUP when the app login is not resolved, and
     * STATE_FINISHED in onConnectDone; it returns to STATE_DEFAULT on failure or cancel.
     */
    private FacebookFragmentState state = FacebookFragmentState.STATE_DEFAULT;

    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            // A cancelled SDK login is shown as declined permissions, not as a plain cancel.
            onConnectFailedWithMessage(getString(R.string.signup_error_facebook_declined_permissions));
        }

        @Override
        public void onError(FacebookException exception) {
            onConnectFailedWithMessage(getString(R.string.signup_error_general));
        }

        public void handleLoginResult(LoginResult loginResult) {
            final AccessToken accessToken = loginResult.getAccessToken();
            Log.d(TAG, accessToken.toString());

            // The me-request fetches the profile for the granted token; parsing and the app login
            // run in its completion callback.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                    SuLog.infoIf(false, TAG, "newMeRequest - onCompleted");
                    SuFacebookData fbData = new SuFacebookData();
                    try {
                        // State is set before parsing so handleAuthedUserInfo takes the login
                        // branch. Any exception thrown while parsing or signing in, since
                        // handleAuthedUserInfo is inside the try, ends in the general failure
                        // toast.
                        FacebookButtonFragment.this.state = FacebookFragmentState.STATE_LOGIN;
                        fbData.parseJson(response.getJSONObject());
                        fbData.accessToken = accessToken.getToken();
                        // expiresAt holds epoch milliseconds, as Date.getTime returns, and is
                        // passed to both loginWithFacebook and linkFacebook.
                        fbData.expiresAt = accessToken.getExpires().getTime();
                        handleAuthedUserInfo(fbData, accessToken);
                    } catch (Exception e) {
                        onConnectFailedWithMessage(getString(R.string.signup_error_general));
                    }
                }
            });
            request.executeAsync();
        }
    };

    // --- Fragment stuff---

    @Override
    public int getLayoutId() {
        return R.layout.fragment_facebook_button;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback manager exists only once onActivityCreated has run; onClick and
        // onActivityResult both depend on it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void setupViews() {
        setupButtons();
    }

    private void setupButtons() {
        SuLog.infoIf(false, TAG, "setupButtons" );
        facebookButton = (Button) findView(R.id.btn_facebook);
        facebookButton.setOnClickListener(this);
        // Clears any profile left from an earlier attempt whenever the views are set up.
        facebookData = null;
    }

    public void onClick(View v) {
        SuLog.infoIf(false, TAG, "onClick" );

        // Progress is shown before the SDK login starts; the failure and cancel helpers hide it
        // again.
        showProgress(false);

        SuMetricEnum.send(MetricAction.TAP_FACEBOOK);
        // Registering on each click binds loginCallback to this fragment's callback manager before
        // the login begins.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        LoginManager.getInstance().logInWithReadPermissions(
                getActivity(), Arrays.asList(FacebookUtil.PERMISSIONS));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.infoIf(false, TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK result is forwarded only while activity is non-null; otherwise loginCallback
        // never fires for it.
        if (activity != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // --- Data handling ---

    private void handleAuthedUserInfo(SuFacebookData fbData, AccessToken accessToken) {
        SuLog.infoIf(false, TAG, "handleAuthedUserInfo");
        facebookData = fbData;
        // The only caller passes a newly created object, so this branch is defensive.
        if (facebookData == null) {
            onConnectFailedWithMessage(getString(R.string.signup_error_general));
        } else {
            // Example: state is STATE_LOGIN and the app login returns neither error 14001 nor a
            // user, so doSignInWithFbRequest returns false. State becomes STATE_SIGNUP and
            // doSignUpWithFbRequest runs and returns true. The final toast is reached only if
            // state was none of the three handled states on entry.
            if (state == FacebookFragmentState.STATE_LOGIN ||
                state == FacebookFragmentState.STATE_LOGIN_PERMISSIONS) {

                if (doSignInWithFbRequest(accessToken)) {
                    return; // handled
                } else {
                    state = FacebookFragmentState.STATE_SIGNUP;
                }
            }

            if (state == FacebookFragmentState.STATE_SIGNUP && doSignUpWithFbRequest()) {
                return;
            }
            onConnectFailedWithMessage(getString(R.string.signup_error_general));

        }
    }

    /**
     * Returns true when the attempt is settled here: a user is found, the link dialog is shown, a
     * permission re-request starts, or an interruption is reported. It returns false only when
     * checkRequestForUserAuth finds neither error 14001 nor a user.
     */
    private boolean doSignInWithFbRequest(AccessToken accessToken) {
        SuLog.infoIf(false, TAG, "doSignInWithFbRequest" );

        if (FacebookUtil.isTokenValid(accessToken)) {
            try {
                ApiRequest request = Registry.apiClient.loginWithFacebook(null, facebookData.id,
                        facebookData.accessToken, facebookData.expiresAt);
                // awaitCompletion blocks the calling thread until the request finishes, so the
                // result can be checked synchronously.
                request.awaitCompletion();

                return checkRequestForUserAuth(request, false);
            } catch (InterruptedException e) {
                // An interruption is shown as a failure but still falls through to return true, so
                // no sign-up is attempted.
                onConnectFailedWithMessage(e.getMessage());
            }
        } else {
            // An invalid token leads to a fresh permission request instead of an app login, and
            // still counts as handled.
            onPermissionFailed();
        }
        return true;
    }

    private boolean doSignUpWithFbRequest() {
        SuLog.infoIf(false, TAG, "doSignUpWithFbRequest" );

        // No sign-up happens here: the Facebook session is cleared, the transition intent is
        // started, and the case is reported as handled.
        onConnectCanceled();
        startActivity(SUTransitionUtil.createTransitionIntent());

        return true;
    }

    private void onPermissionFailed() {
        SuLog.infoIf(false, TAG, "onPermissionFailed" );

        // Only from STATE_LOGIN does the state move to STATE_LOGIN_PERMISSIONS; from other states
        // the request is repeated without a change.
        if (state == FacebookFragmentState.STATE_LOGIN) {
            state = FacebookFragmentState.STATE_LOGIN_PERMISSIONS;
        }

        // The repeated request reports back through loginCallback, which onClick registered.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(FacebookUtil.PERMISSIONS));
    }

    /**
     * Checks in order: error 14001 first, then a completed request whose model is a SuContactUser.
     * An incomplete request counts as a failure only when showErrorOnFailure is set. Anything else
     * returns false so the caller can try another path.
     */
    private boolean checkRequestForUserAuth(ApiRequest request, boolean showErrorOnFailure) {
        SuLog.infoIf(false, TAG, "checkRequestForUserAuth: " + request.isCompleted() );

        // error 14001: ask the user to link this login to the existing e-mail account
        if ( request.error != null && request.error.code == 14001 ) {
            // The flow resumes in onLinkEmailLoginFinished and uses the e-mail from the Graph
            // profile.
            requestLinkEmailLogin(facebookData.email, com.obrotia.metricreport.enums.LoginProvider.FACEBOOK);
            return true;
        } else if (request.isCompleted() && request.model != null && request.model instanceof SuContactUser) {
            onConnectDone((SuContactUser)request.model);
            return true;
        } else if (!request.isCompleted()) {
            if (showErrorOnFailure) {
                onConnectFailed(request);
                return true;
            }
        }
        return false;
    }

    // --- events for login ---

    private void onConnectDone(SuContactUser userContact) {
        SuLog.infoIf(false, TAG, "onConnectDone" );

        // A null user or a refused local login ends in the failure toast before any metric is
        // sent.
        if ( userContact == null || UserInfoHelper.login(activity, userContact) == false ) {
            onConnectFailedWithMessage(getString(R.string.signup_error_general));
            return;
        }

        // The metric follows the state that led here: both login states count as a login and
        // STATE_SIGNUP as a registration. Other states send neither.
        switch (state) {
        case STATE_LOGIN:
        case STATE_LOGIN_PERMISSIONS:
            SuMetricLogin.send(com.obrotia.metricreport.enums.LoginProvider.FACEBOOK);
            break;
        case STATE_SIGNUP:
            SuMetricRegistration.send(ConnectProvider.FACEBOOK);
            break;
        }
        state = FacebookFragmentState.STATE_FINISHED;

        MetricEvent.send(SuMetrics.buildMetricUser(userContact));
        SuMetrics.setFabricUserData();

        Intent currIntent = activity.getIntent();

        // New users go to the interests screen picked by the A/B flag, carrying over the current
        // intent's extras. The flags start it in a fresh, cleared task.
        if( Registry.apiClient.loggedInUser.newUser ) {
            Intent intent = null;
            if (LeanPlumABTestVariable.useGridInterests) {
                AddInterestsGridViewActivity.setInterestAddStarted();
                intent = new Intent(activity, AddInterestsGridViewActivity.class);
            } else {
                AddInterestsListViewActivity.setInterestAddStarted();
                intent = new Intent(activity, AddInterestsListViewActivity.class);
            }
            Bundle extras = currIntent.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Returning users follow a deep link if the launching intent carries one; otherwise
            // they open StumbleActivity.
            if ( currIntent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA)) {
                DeepLinkingUtil.deepLink(activity, currIntent);
            } else {
                StumbleActivity.launch(activity, new Intent(activity, StumbleActivity.class));
            }
        }
        // Reached on every path that passed the user check, so the hosting activity always closes
        // after a successful connect.
        activity.finish();
    }

    /**
     * Shows the request's own error, unlike onConnectFailedWithMessage, which takes ready-made
     * text.
     */
    private void onConnectFailed(ApiRequest request) {
        SuLog.infoIf(false, TAG, "onConnectFailed" );
        hideProgress();
        ToastUtil.showRequestError(request);

        state = FacebookFragmentState.STATE_DEFAULT;
        logOutFromFacebook();
    }

    private void onConnectFailedWithMessage(String errorMessage) {
        SuLog.infoIf(false, TAG, "onConnectFailed: " + errorMessage );
        hideProgress();
        ToastUtil.showLongToast(errorMessage);

        state = FacebookFragmentState.STATE_DEFAULT;
        logOutFromFacebook();
    }

    /**
     * Same reset as the failure helpers, but without a toast.
     */
    private void onConnectCanceled() {
        SuLog.infoIf(false, TAG, "onConnectCanceled" );

        hideProgress();
        state = FacebookFragmentState.STATE_DEFAULT;
        logOutFromFacebook();
    }

    // --- Facebook helpers ---
    private void logOutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * SUCCESS means the user signed in with the e-mail password, so the Facebook token is linked
     * to that account. The link's success and failure both go on to onConnectDone with that user;
     * failure only adds an error log. CANCELLED resets the flow, and FAILED is ignored.
     */
    @Override
    protected void onLinkEmailLoginFinished(ConnectResult connectResult, final SuContactUser connectedUserContact) {
        SuLog.infoIf(false, TAG, "onLinkEmailLoginFinished: " + connectResult.name() );

        switch (connectResult) {
        case SUCCESS:
            Registry.apiClient.linkFacebook(new SuRequestObserverResultAndroid() {
                @Override
                public void onSuccess(ApiRequest request, SuDataModel _model) {
                    SuDataModelSuccess model = (SuDataModelSuccess) _model;
                    handleFacebookLinkSuccess(request, model);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel _model) {
                    SuDataModelSuccess model = (SuDataModelSuccess) _model;
                    handleFacebookLinkFailure(request, model);
                }

                public void handleFacebookLinkSuccess(ApiRequest request, SuDataModelSuccess model) {
                    SuLog.info( TAG, "linkFacebook - status: " + request.status );
                    onConnectDone(connectedUserContact);
                }

                public void handleFacebookLinkFailure(ApiRequest request, SuDataModelSuccess model) {
                    Log.e(TAG, "linkFacebook - statusCode: " + request.error.subCode +
                               ", errorCode: " + request.error.code +
                               ", errorMessage: "+ request.error.message, request.error);
                    onConnectDone(connectedUserContact);
                }
            }, facebookData.accessToken, facebookData.expiresAt);
            break;
        case CANCELLED:
            onConnectCanceled();
            break;
        default:
            break;
        }
    }

    /**
     * Login-flow phases; the state field shows which step moves between them.
     */
    private enum FacebookFragmentState {
        STATE_DEFAULT,
        STATE_LOGIN,
        STATE_LOGIN_PERMISSIONS,
        STATE_SIGNUP,
        STATE_FINISHED
    }
}
