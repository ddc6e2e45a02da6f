/*
 * Runs the Twitter OAuth sign-in inside a web view and returns the outcome to the caller. A caller
 * starts it with start, which passes the consumer key and secret as extras under request code 18.
 * onCreate requires both, and onStart begins the request-token step. A synchronized state field
 * orders the steps: each step runs only when the state is the one it expects, and cancel or
 * failure set the state to FINISHED. The activity ends with result 10 and token extras, 11 and an
 * error message, or 12 on cancel, which getTwitterInfo and getErrorMessage read back.
 */
package com.obrotia.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrotia.android.app.connect.TwitterInfo;

/**
 * Implements oAuth flow for authorizing with Twitter.
 */
public class TwitterAuthorizationActivity extends BaseActivity {

    static final String TAG = TwitterAuthorizationActivity.class.getSimpleName();
    String consumerKey;
    String consumerSecret;

    oauth.signpost.a.a consumer;
    oauth.signpost.d provider;
    private WebView webView;

    /**
     * volatile so every thread sees the latest value; all changes go through the synchronized
     * setState and compareAndSetState.
     */
    private volatile TwitterAuthState state = TwitterAuthState.NOT_STARTED;


    @Override
    protected int getLayoutResId() {
        // There is no layout resource; the web view itself is set as the content view.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present and non-empty, otherwise creation throws.
        if (!readConsumerKeys(getIntent())) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAuthorization();
    }

    private boolean readConsumerKeys(Intent startIntent) {
        // These extra names match the ones written by both start methods.
        String consumerKey = startIntent.getStringExtra("consumetKey");
        String consumerSecret = startIntent.getStringExtra("consumetSecret");
        if (TextUtils.isEmpty(consumerKey) == false &&
                TextUtils.isEmpty(consumerSecret) == false) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag records whether a web view existed, so onRestoreInstanceState can rebuild it
        // and restore its page state.
        if (webView != null) {
            outState.putBoolean("showingAuthorizationDialog", true);
            webView.saveState(outState);
        } else {
            outState.putBoolean("showingAuthorizationDialog", false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("showingAuthorizationDialog") &&
                savedInstanceState.getBoolean("showingAuthorizationDialog")) {
            createWebView();
            webView.restoreState(savedInstanceState);
            setContentView(webView);
        }
    }

    public void finishWithError(String message) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("errorMessage", message);
        // Callers tell results apart by code: 10 for a token, 11 for an error, 12 for a cancel.
        setResult(11, resultIntent);
        finish();
    }

    public void finishCancelled() {
        setResult(12);
        finish();
    }


    public void finishWithToken(String token, String tokenSecret, long accountId, String screenName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("token", token);
        resultIntent.putExtra("tokenSecret", tokenSecret);
        resultIntent.putExtra("accountId", accountId);
        resultIntent.putExtra("accountName", screenName);
        setResult(10, resultIntent);
        finish();
    }

    public void showAuthorizationPage(String url) {
        createWebView();
        // The page loads while hidden; showWebView reveals it later, for example through
        // resetAuthorizationView.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView() {
        if (webView != null) {
            // The web view is detached from its parent before destroy is called.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        // Any earlier web view is destroyed first, so at most one exists. The new one is built on
        // the application context.
        destroyWebView();
        webView = new WebView(getApplicationContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new TwitterWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
    }

    public void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels the sign-in instead of navigating within the page.
        cancelAuthorization();
    }

    public void startAuthorization() {
        // Only a call made while the state is NOT_STARTED runs the task, so a later onStart does
        // not start a second request.
        if (compareAndSetState(TwitterAuthState.NOT_STARTED, TwitterAuthState.REQUEST_TOKEN_REQUESTED)) {
            new RequestTokenTask(this).execute();
        }
    }

    final synchronized boolean compareAndSetState(TwitterAuthState updateFrom, TwitterAuthState updateTo) {
        if (state == updateFrom) {
            state = updateTo;
            return true;
        } else {
            return false;
        }
    }

    public void cancelAuthorization() {
        // After FINISHED, the compare-and-set steps that expect an earlier state no longer run.
        setState(TwitterAuthState.FINISHED);
        finishCancelled();
    }

    public void failAuthorization(String errorMessage) {
        setState(TwitterAuthState.FINISHED);
        hideProgressDialog();
        finishWithError(errorMessage);
    }

    public void resetAuthorizationView() {
        hideProgressDialog();
        showWebView();
    }

    public void requestAccessToken(String uri) {
        // Runs only from AUTHORIZATION_DIALOG_STARTED and moves the state on, so a repeated call
        // does not start a second exchange.
        if (compareAndSetState(TwitterAuthState.AUTHORIZATION_DIALOG_STARTED, TwitterAuthState.AUTHORIZATION_TOKEN_REQUESTED)) {
            new AccessTokenTask(this).execute(uri);
        }
    }

    private synchronized void setState(TwitterAuthState state) {
        this.state = state;
    }

    public static void start(Activity activity, String consumerKey, String consumerSecret) {
        Intent intent = new Intent(activity, TwitterAuthorizationActivity.class);
        intent.putExtra("consumetKey", consumerKey);
        intent.putExtra("consumetSecret", consumerSecret);
        activity.startActivityForResult(intent, 18);
    }

    public static void start(Fragment fragment, String consumerKey, String consumerSecret) {
        Intent intent = new Intent(fragment.getActivity(), TwitterAuthorizationActivity.class);
        intent.putExtra("consumetKey", consumerKey);
        intent.putExtra("consumetSecret", consumerSecret);
        fragment.startActivityForResult(intent, 18);
    }

    public static TwitterInfo getTwitterInfo(Intent data) {
        TwitterInfo info = new TwitterInfo();
        info.setToken(data.getStringExtra("token"));
        info.setTokenSecret(data.getStringExtra("tokenSecret"));
        // accountId is -1 when the extra is absent.
        info.setAccountId(data.getLongExtra("accountId", -1));
        info.setAccountName(data.getStringExtra("accountName"));
        return info;
    }

    public static String getErrorMessage(Intent data) {
        return data.getStringExtra("errorMessage");
    }
}
