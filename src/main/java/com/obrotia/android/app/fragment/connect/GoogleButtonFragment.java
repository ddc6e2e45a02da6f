/*
 * Drives a Google sign-in button through connection, account choice, token fetch and a server
 * lookup that ends in login, sign-up or account linking. A click starts or resumes the
 * GoogleApiClient connection; onConnected and the permission callback pick the account; a
 * background TokenFetchTask fetches an OAuth token; and each stage reports to onRequestResult,
 * which advances the flow or resets it. The fields signInState, signInIntent, accountName,
 * authToken, tokenTask and userData carry progress between callbacks. The cancel and error
 * branches wipe them so the next click starts over. Success opens the interests screen for new
 * users, and a deep link or the stumble screen for returning ones.
 */
package com.obrotia.android.app.fragment.connect;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SUTransitionUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.GoogleData;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.enums.ConnectProvider;
import com.obrotia.metricreport.enums.LoginProvider;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;
import com.obrotia.metricreport.metrics.SuMetricLogin;
import com.obrotia.metricreport.metrics.SuMetricRegistration;

import java.io.IOException;

/**
 * Acts as its own click listener and as both connection listeners of the client it builds, so the
 * Google callbacks for this client land back in this fragment.
 */
public class GoogleButtonFragment extends BaseConnectFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GoogleButtonFragment";

    private GoogleApiClient googleApiClient;
    /**
     * IN_PROGRESS while a resolution screen is open, so onConnectionFailed does not launch a
     * second one; SIGN_IN after the user accepts a resolution or its launch fails; DEFAULT
     * otherwise.
     */
    private SignInState signInState = SignInState.DEFAULT;
    /**
     * Resolution kept from the last failed connection; while it is set and the client is not
     * connected, a click replays it instead of connecting again.
     */
    private PendingIntent signInIntent;
    /**
     * Null until an account is picked; onClick checks this and authToken to decide which step to
     * resume.
     */
    private String accountName;
    private String authToken;
    /**
     * Held so requestToken can refuse to start a second fetch while one is pending or running.
     */
    private TokenFetchTask tokenTask;
    /**
     * Replaced with a fresh instance on cancel or error, so profile data from an earlier attempt
     * is not reused.
     */
    private GoogleData userData = new GoogleData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it exists before onClick or onDestroy use it; it stays unconnected until
        // onClick or a callback calls connect.
        googleApiClient = buildApiClient();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_google_button;
    }

    @Override
    public void setupViews() {
        setupGoogleButton();
    }

    private void setupGoogleButton() {
        View btnGoogle = findView(R.id.btn_google);
        btnGoogle.setOnClickListener(this);
        btnGoogle.setPadding(getResources().getDimensionPixelSize(R.dimen.connect_button_padding_left), 0, 0, 0);
    }

    @Override
    public void onDestroy() {
        SuLog.infoIf(false, TAG, "onDestroy");
        // Only a live connection is closed; a client that is still connecting is left as it is.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.infoIf(false, TAG, "onActivityResult - "
                + String.format("requestCode: %d, resultCode: %d", requestCode, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 33 matches the one TokenFetchTask uses for the permission screen, and 6324
        // the one resolveSignInError uses for the resolution screen.
        switch (requestCode) {
            // Returned from the token permission recovery screen
            case 33:
                // Any result other than cancel retries the token fetch with the same account.
                if (resultCode != Activity.RESULT_CANCELED) {
                    showProgress(false);
                    requestToken();
                } else {
                    onRequestResult(ResultCode.RESULT_CANCELLED, null);
                }
                break;
            // Returned from the sign-in resolution screen
            case 6324:
                if (resultCode != Activity.RESULT_CANCELED) {
                    signInState = SignInState.SIGN_IN;
                    // Guarded so a connection that is already under way is not started twice;
                    // success then arrives in onConnected.
                    if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    }
                } else {
                    signInState = SignInState.DEFAULT;
                    onRequestResult(ResultCode.RESULT_CANCELLED, null);
                }
                break;
            default:
                break;
        }
    }

    private GoogleApiClient buildApiClient() {
        // Requests the Plus API with login and profile scopes; the later Plus account and people
        // calls go through this client.
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    @Override
    public void onClick(View v) {
        SuLog.infoIf(false, TAG, "onClick: " + v.getId());
        SuLog.infoIf(false, TAG, "*** mGoogleApiClient.isConnected(): " + googleApiClient.isConnected());
        SuLog.infoIf(false, TAG, "*** isShowingLoadingScreen: " + isProgressShowing());
        SuLog.infoIf(false, TAG, "*** mSignInIntent: " + (signInIntent != null));
        SuLog.infoIf(false, TAG, "*** mAccountName: " + accountName);
        SuLog.infoIf(false, TAG, "*** mAuthToken: " + (authToken != null));
        // Nothing happens while Play services are unavailable or progress is showing, which stops
        // repeated taps from starting parallel flows. Otherwise the click resumes at the first
        // step not yet done; for example, a connected client with an account but no token goes
        // straight to requestToken.
        if (checkPlayServices() && !isProgressShowing()) {
            if (googleApiClient.isConnected()) {
                if (accountName == null) {
                    pickAccount();
                } else if (authToken == null) {
                    showProgress(false);
                    requestToken();
                } else {
                    checkForExistingUser();
                }
            } else {
                // When not connected, a resolution stored from an earlier failure is replayed;
                // otherwise a fresh connect reports back through onConnected or
                // onConnectionFailed.
                if (signInIntent != null) {
                    resolveSignInError();
                } else {
                    SuLog.infoIf(false, TAG, "*** *** connecting..");
                    googleApiClient.connect();
                }
            }
        }
        // Sent on every tap, including taps ignored by the checks above.
        SuMetricEnum.send(MetricAction.TAP_GOOGLE);
    }

    private boolean checkPlayServices() {
        SuLog.infoIf(false, TAG, "checkPlayServices");
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // A recoverable problem shows the Play services dialog under code 9000, which
        // onActivityResult does not match; in both failure cases the tap is dropped and the user
        // must tap again.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 9000).show();
            } else {
                Log.w(TAG, "GooglePlayServices: This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        SuLog.infoIf(false, TAG, "onConnected");
        // A successful connection clears any resolution state before moving on to account choice.
        signInState = SignInState.DEFAULT;
        pickAccount();
    }

    private boolean hasAccountsPermission() {
        // Before Android M the permission is granted at install time, so only M and later check it
        // at run time.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appContext.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED);
    }

    private void pickAccount() {
        if (hasAccountsPermission()) {
            // The account name is read from the connected client rather than a picker dialog, then
            // passed through onRequestResult, which stores it again and starts the token fetch.
            accountName = Plus.AccountApi.getAccountName(googleApiClient);
            onRequestResult(ResultCode.RESULT_ACCOUNT_SELECTED, accountName);
        } else {
            // The answer arrives in onRequestPermissionsResult under code 8000.
            requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS}, 8000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result array or any other request code shows the toast and does not
        // advance the flow.
        if (requestCode == 8000 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accountName = Plus.AccountApi.getAccountName(googleApiClient);
            onRequestResult(ResultCode.RESULT_ACCOUNT_SELECTED, accountName);
        } else {
            ToastUtil.showLongToast("Sorry, please try another method.");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        SuLog.infoIf(false, TAG, "onConnectionFailed");
        SuLog.infoIf(false, TAG, "*** errorCode: " + connectionResult.getErrorCode());
        SuLog.infoIf(false, TAG, "*** resolution: " + connectionResult.getResolution());
        // API_UNAVAILABLE ends the attempt as an error. Any other failure stores its resolution
        // and launches it unless one is already on screen; a failure without a resolution stores
        // null, so resolveSignInError reports an error.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            onRequestResult(ResultCode.RESULT_ERROR, null);
        } else if (signInState != SignInState.IN_PROGRESS) {
            signInIntent = connectionResult.getResolution();
            resolveSignInError();
        }
    }

    private void resolveSignInError() {
        SuLog.infoIf(false, TAG, "resolveSignInError");
        if (signInIntent != null) {
            try {
                // Set before launching, so a failure reported while the screen is open does not
                // launch it again.
                signInState = SignInState.IN_PROGRESS;
                // Uses request code 6324, which onActivityResult matches to resume or cancel the
                // sign-in.
                activity.startIntentSenderForResult(signInIntent.getIntentSender(), 6324, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i(TAG, "Sign in intent could not be sent: " + e.getLocalizedMessage());
                // If the resolution cannot be launched, connecting again produces a fresh result,
                // which may carry a new resolution.
                signInState = SignInState.SIGN_IN;
                googleApiClient.connect();
            }
        } else {
            onRequestResult(ResultCode.RESULT_ERROR, null);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        SuLog.infoIf(false, TAG, "onConnectionSuspended: " + i);
        // Reconnects right away; once connected, onConnected runs account choice again.
        googleApiClient.connect();
    }

    /**
     * Each stage reports here with a code and an optional payload, and the switch starts the next
     * stage. A returning user follows ACCOUNT_SELECTED, then TokenFetchTask, TOKEN,
     * extractPersonData, USER_INFO, checkForExistingUser and USER_CONNECTED, and ends in
     * onConnectDone.
     */
    private void onRequestResult(ResultCode resultCode, Object data) {
        SuLog.infoIf(false, TAG, "onRequestResult: " + resultCode.name());
        switch (resultCode) {
            case RESULT_CANCELLED:
            case RESULT_ERROR:
                // Cancel and error share the reset below; only error shows a toast.
                if (resultCode == ResultCode.RESULT_ERROR) {
                    ToastUtil.showLongToastResource(R.string.signin_error_title);
                }
                hideProgress();
                signInState = SignInState.DEFAULT;
                tokenTask = null;
                // Clears the client's default account and disconnects, and the fields below are
                // nulled, so the next click starts again from connect.
                if (googleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(googleApiClient);
                    googleApiClient.disconnect();
                }
                accountName = null;
                authToken = null;
                userData = new GoogleData();
                break;
            case RESULT_ACCOUNT_SELECTED:
                // The payload is the account name; it is also stored as the first name, which
                // checkForExistingUser later sends to validateEmail.
                accountName = (String) data;
                userData.setFirstName(accountName);
                // Progress stays shown through the token fetch and the server calls; it is hidden
                // on cancel or error and in signUp.
                showProgress(false);
                requestToken();
                break;
            case RESULT_TOKEN:
                // Nulled so that the guard in requestToken lets a later fetch start.
                tokenTask = null;
                authToken = (String) data;
                extractPersonData();
                break;
            case RESULT_TOKEN_INVALIDATED:
                requestToken();
                break;
            case RESULT_USER_INFO:
                checkForExistingUser();
                break;
            case RESULT_USER_NOT_LINKED:
                requestLinkEmailLogin(userData.getFirstName(), LoginProvider.GOOGLE);
                break;
            case RESULT_USER_NOT_SIGNED_UP:
                signUp();
                break;
            case RESULT_USER_SIGNED_UP:
                SuMetricRegistration.send(ConnectProvider.GOOGLE);
                onConnectDone((SuContactUser) data);
                break;
            case RESULT_USER_CONNECTED:
                SuMetricLogin.send(LoginProvider.GOOGLE);
                onConnectDone((SuContactUser) data);
                break;
            // RESULT_TOKEN_PERMISSIONS lands here and does nothing; the flow resumes in
            // onActivityResult under code 33 once the permission screen closes.
            default:
                break;
        }
    }

    private void requestToken() {
        SuLog.infoIf(false, TAG, "requestToken");
        // Starts a fetch only when no task exists or the last one has finished, so repeated clicks
        // or results cannot run two fetches at once.
        if (tokenTask == null || tokenTask.getStatus() == AsyncTask.Status.FINISHED) {
            tokenTask = new TokenFetchTask();
            // The account name is read now, so a later change to the field does not affect this
            // run.
            tokenTask.execute(accountName);
        }
    }

    private void extractPersonData() {
        SuLog.infoIf(false, TAG, "extractPersonData");
        Person person = null;
        try {
            // A caught IllegalStateException leaves person null, and that path ends in
            // RESULT_ERROR below.
            person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        } catch (IllegalStateException e) {
        }
        if (person != null) {
            // The profile fields are copied with this mapping: the account name goes into first
            // name, the given name into email and the auth token into picture. The server calls
            // later read back first name, user id and picture.
            userData.setUserId(person.getId());
            userData.setFirstName(accountName);
            userData.setGender(person.getGender());
            Person.Name name = person.getName();
            // A null name leaves the last name and email fields as they were.
            if (name != null) {
                userData.setLastName(name.getFamilyName());
                userData.setEmail(name.getGivenName());
            }
            userData.setLink(person.getUrl());
            userData.setLocale(person.getLanguage());
            userData.setPicture(authToken);

            onRequestResult(ResultCode.RESULT_USER_INFO, null);
        } else {
            onRequestResult(ResultCode.RESULT_ERROR, null);
        }
    }

    private void checkForExistingUser() {
        SuLog.infoIf(false, TAG, "checkForExistingUser");
        // Any exception thrown while building or sending the request is caught below and ends as
        // an error.
        try {
            // Success means the address is not registered yet, so the user goes to sign-up. On
            // failure, only error 13140 leads on to loginWithGoogle; any other failure ends as an
            // error.
            Registry.apiClient.validateEmail(new SuRequestObserverResultAndroid<SuDataModel>() {

                @Override
                public void onSuccess(ApiRequest request, SuDataModel responseData) {
                    SuLog.infoIf(false, TAG, "*** validateEmail - onResultSuccess");
                    // User is not signed up
                    onRequestResult(ResultCode.RESULT_USER_NOT_SIGNED_UP, null);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel responseData) {
                    SuLog.infoIf(false, TAG, "*** validateEmail - onResultFailed");
                    // Email is already in use (or some other error has occurred)
                    if (request.error.code == 13140) {
                        // Sends the Google user id and the value stored as picture, which is the
                        // auth token.
                        Registry.apiClient.loginWithGoogle(new SuRequestObserverResultAndroid<SuDataModel>() {

                            @Override
                            public void onSuccess(ApiRequest request, SuDataModel responseData) {
                                SuLog.infoIf(false, TAG, "*** *** authGoogle - onResultSuccess");
                                // User has connected their Google account w/ SU
                                onRequestResult(ResultCode.RESULT_USER_CONNECTED, responseData);
                            }

                            @Override
                            public void onFailure(ApiRequest request, SuDataModel responseData) {
                                if (request.status == RequestStatusMarker.SuRequestStatusFailed
                                        && request.error.code == 14030) {
                                    // User needs to link Google <-> SU
                                    onRequestResult(ResultCode.RESULT_USER_NOT_LINKED, null);
                                } else {
                                    onRequestResult(ResultCode.RESULT_ERROR, null);
                                }
                            }

                        }, userData.getUserId(), userData.getPicture(), 0L);
                    } else {
                        // Passes the request as the payload, but the error branch does not read
                        // it.
                        onRequestResult(ResultCode.RESULT_ERROR, request);
                    }
                }
            }, userData.getFirstName());
        } catch (Exception e) {
            e.printStackTrace();
            onRequestResult(ResultCode.RESULT_ERROR, null);
        }
    }

    private void signUp() {
        SuLog.infoIf(false, TAG, "signUp");
        // Progress is hidden before the sign-up screen opens; the other fields keep their values.
        hideProgress();
        startActivity(SUTransitionUtil.createTransitionIntent());
    }

    @Override
    protected void onLinkEmailLoginFinished(ConnectResult result, final SuContactUser data) {
        SuLog.infoIf(false, TAG, "onLinkEmailLoginFinished");
        // CANCELLED resets the flow. SUCCESS links the Google token and then finishes as connected
        // with the contact user passed in. Other results are ignored.
        switch (result) {
            case CANCELLED:
                onRequestResult(ResultCode.RESULT_CANCELLED, null);
                break;
            case SUCCESS:
                Registry.apiClient.linkGoogle(new SuRequestObserverAndroid<SuDataModelSuccess>() {
                    @Override
                    public void onResult(ApiRequest request, SuDataModelSuccess responseData) {
                        // onConnectDone is reached with the user from the email login, whatever
                        // request.isCompleted reports.
                        SuLog.infoIf(false, TAG, "onRequestLinkGoogle - success: " + request.isCompleted());
                        // User has now connected Google <-> SU
                        onRequestResult(ResultCode.RESULT_USER_CONNECTED, data);
                    }
                }, authToken);
                break;
            default:
                break;
        }
    }

    private void onConnectDone(SuContactUser contactUser) {
        SuLog.infoIf(false, TAG, "onConnectDone");
        // If the local login fails, only a toast is shown and the activity stays open.
        if (UserInfoHelper.login(activity, contactUser)) {
            // Clears the client's default account once the local login has succeeded.
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            // Send the metrics about the logged-in user.
            MetricEvent.send(SuMetrics.buildMetricUser(contactUser));
            SuMetrics.setFabricUserData();
            Intent fromIntent = activity.getIntent();
            // New users go to interest picking with the incoming extras carried over. The flags
            // clear the existing task, so Back does not return to this screen.
            if (Registry.apiClient.loggedInUser.newUser) {
                AddInterestsListViewActivity.setInterestAddStarted();
                Intent toIntent = new Intent(activity, AddInterestsListViewActivity.class);
                Bundle extras = fromIntent.getExtras();
                if (extras != null) {
                    toIntent.putExtras(extras);
                }
                toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(toIntent);
            } else {
                // Returning users follow a deep link if the launching intent carries one;
                // otherwise they open the stumble screen.
                if (fromIntent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA)) {
                    DeepLinkingUtil.deepLink(activity, fromIntent);
                } else {
                    StumbleActivity.launch(activity, new Intent(activity, StumbleActivity.class));
                }
            }
            // The host activity finishes in every branch where the local login succeeded.
            activity.finish();
        } else {
            ToastUtil.showLongToastResource(R.string.signin_error_title);
        }
    }

    private enum SignInState {
        /**
         * Tracks whether a sign-in resolution screen is open, so a failure callback does not
         * launch it twice.
         */
        DEFAULT, IN_PROGRESS, SIGN_IN
    }

    private enum ResultCode {
        RESULT_CANCELLED, RESULT_ERROR, RESULT_ACCOUNT_SELECTED, RESULT_TOKEN,
        RESULT_TOKEN_PERMISSIONS, RESULT_TOKEN_INVALIDATED, RESULT_USER_INFO, RESULT_USER_NOT_SIGNED_UP,
        RESULT_USER_CONNECTED, RESULT_USER_SIGNED_UP, RESULT_USER_NOT_LINKED
    }

    /**
     * Fetches the OAuth token off the main thread and hands the outcome to onRequestResult from
     * onPostExecute.
     */
    private class TokenFetchTask extends AsyncTask<String, Void, String> {

        private final String tag = TokenFetchTask.class.getSimpleName();

        @Override
        protected String doInBackground(String... strings) {
            SuLog.infoIf(false, tag, "doInBackground: " + strings[0]);
            String token = null;

            String accountName = strings[0];
            // The scope string is the prefix oauth2: followed by space-separated scopes, the form
            // GoogleAuthUtil.getToken takes for OAuth2 tokens.
            final String SCOPES = "oauth2:"
                    + String.format("%s %s %s %s",
                    "profile", "email",
                    "https://www.googleapis.com/auth/plus.me",
                    "https://www.googleapis.com/auth/plus.login");
            try {
                // Blocks until a token is returned or an exception is thrown.
                token = GoogleAuthUtil.getToken(activity, accountName, SCOPES);
            } catch (IOException e) {
                // IO, fatal auth and bad-argument failures all fall through to return null, which
                // onTokenReceived turns into RESULT_ERROR.
                SuLog.infoIf(false, tag, "IOException: " + e.getMessage());
            } catch (UserRecoverableAuthException userRecoverableException) {
                SuLog.infoIf(false, tag, "UserRecoverableAuthException: " + userRecoverableException.getMessage());
                // The consent screen opens only if the fragment is still attached. In both cases
                // the enum name is returned as a marker, so onTokenReceived can tell this case
                // from a real token.
                if(isAdded()) {
                    startActivityForResult(userRecoverableException.getIntent(), 33);
                }
                return ResultCode.RESULT_TOKEN_PERMISSIONS.name();
            } catch (GoogleAuthException fatalException) {
                SuLog.infoIf(false, tag, "GoogleAuthException: " + fatalException.getMessage());
            } catch (IllegalArgumentException argException) {
                SuLog.infoIf(false, tag, "IllegalArgumentException: " + argException.getMessage());
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenReceived(token);
        }

        protected void onTokenReceived(String token) {
            SuLog.infoIf(false, tag, "*** authToken: " + (token != null));
            if (token != null) {
                // Compares against the marker returned above; a match ends as
                // RESULT_TOKEN_PERMISSIONS and leaves the token unset.
                if (token.equals(ResultCode.RESULT_TOKEN_PERMISSIONS.name())) {
                    onRequestResult(ResultCode.RESULT_TOKEN_PERMISSIONS, null);
                } else {
                    onRequestResult(ResultCode.RESULT_TOKEN, token);
                }
            } else {
                onRequestResult(ResultCode.RESULT_ERROR, null);
            }
        }
    }
}
