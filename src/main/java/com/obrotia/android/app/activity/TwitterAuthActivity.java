/*
 * Runs an OAuth sign-in with Twitter inside a WebView and returns the access token, token secret,
 * account id and screen name to the caller as the activity result. A volatile AuthState, changed
 * only through the synchronized compareAndSetState and setState, fixes the order of steps. onStart
 * calls authorize, and RequestTokenTask fetches a request token and the authorization URL off the
 * main thread. The WebView then loads that page, and AuthWebViewClient catches the callback URL
 * and passes it to AccessTokenTask, which trades the verifier for an access token and looks up the
 * account through twitter4j. Cancel, denial and every error path end in FINISHED, so later steps
 * are refused.
 */
package com.obrotia.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrotia.android.app.R;
import com.obrotia.android.app.connect.TwitterInfo;
import com.obrotia.android.app.util.SuLog;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterAuthActivity extends BaseAuthActivity
{
    private static final String TAG = TwitterAuthActivity.class.getSimpleName();

    /**
     * Created fresh in RequestTokenTask.onPreExecute and shared with AccessTokenTask. The consumer
     * holds the key and secret plus whichever token the last exchange produced. Both objects are
     * put into and cast back out of the saved-state Bundle.
     */
    private oauth.signpost.OAuthProvider oauthProvider;
    private oauth.signpost.basic.DefaultOAuthConsumer oauthConsumer;

    private WebView webView;
    /**
     * Read on the main thread and on AsyncTask worker threads; writes go only through the
     * synchronized setters below.
     */
    private volatile AuthState state = AuthState.NOT_STARTED;
    private String consumerKey;
    private String consumerSecret;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate");

        Intent arguments = getIntent();
        // The keys must match the ones startForResult writes; if either is absent, creation stops
        // with IllegalArgumentException.
        if (!arguments.hasExtra("consumetKey") || !arguments.hasExtra("consumetSecret"))
        {
            throw new IllegalArgumentException();
        }
        this.consumerKey = arguments.getStringExtra("consumetKey");
        this.consumerSecret = arguments.getStringExtra("consumetSecret");
        // Restores the signpost objects only when the saved state was
        // AUTHORIZATION_DIALOG_STARTED. Otherwise state stays NOT_STARTED and onStart begins a new
        // flow. After a restore, authorize's compare fails, so the page already loaded carries on
        // instead of restarting.
        if (savedInstanceState != null &&
            AuthState.AUTHORIZATION_DIALOG_STARTED.name().equals(savedInstanceState.getString("authState")))
        {
            this.oauthConsumer = (oauth.signpost.basic.DefaultOAuthConsumer) savedInstanceState.getSerializable("oauthConsumer");
            this.oauthProvider = (oauth.signpost.OAuthProvider) savedInstanceState.getSerializable("oauthProvider");
            setState(AuthState.AUTHORIZATION_DIALOG_STARTED);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Tears the WebView down before the superclass so it is released while the activity is
        // still valid.
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView()
    {
        if (this.webView != null)
        {
            // Detached from its parent first so destroy is called on a view no longer in the
            // hierarchy.
            if (this.webView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, but only the first call from NOT_STARTED starts a task; later
        // starts just log the state.
        authorize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // State is saved only while a WebView exists; the "authState" string written here is what
        // onCreate checks on recreation.
        if (this.webView != null)
        {
            outState.putBoolean("showingAuthorizationDialog", true);
            outState.putString("authState", this.state.name());
            outState.putSerializable("oauthConsumer", this.oauthConsumer);
            outState.putSerializable("oauthProvider", this.oauthProvider);
            // WebView history goes into the same Bundle and is read back in
            // onRestoreInstanceState.
            this.webView.saveState(outState);
        }
        else
        {
            outState.putBoolean("showingAuthorizationDialog", false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the WebView from saved history; unlike loadAuthorizationPage, it is left
        // visible because no first load is awaited.
        if (savedInstanceState.containsKey("showingAuthorizationDialog") &&
            savedInstanceState.getBoolean("showingAuthorizationDialog"))
        {
            createWebView();
            webView.restoreState(savedInstanceState);
            setContentView(webView);
        }
    }

    public void loadAuthorizationPage(String authUrl)
    {
        createWebView();
        // kept hidden until the first page has finished loading
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(authUrl);
        setContentView(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView()
    {
        // Destroys any previous WebView first, so at most one is ever held.
        destroyWebView();
        // Built with the application context rather than the activity.
        this.webView = new WebView(getApplicationContext());
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new AuthWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSavePassword(false);
    }

    public void authorize()
    {
        SuLog.infoIf(false, TAG, "authorize");
        // Only a move out of NOT_STARTED starts the request-token task, so a second start cannot
        // launch a parallel flow.
        if (compareAndSetState(AuthState.NOT_STARTED, AuthState.REQUEST_TOKEN_REQUESTED))
        {
            new RequestTokenTask().execute();
        }
        else
        {
            SuLog.infoIf(false, TAG, "*** Incorrect state: " + state.name() + ". Authorization aborted!");
        }
    }

    /**
     * Check and write happen under one lock, so only one caller can leave a given state. For
     * example, two callbacks arriving in AUTHORIZATION_DIALOG_STARTED start exactly one
     * AccessTokenTask.
     */
    private synchronized boolean compareAndSetState(AuthState expectedState, AuthState newState)
    {
        if (this.state == expectedState)
        {
            this.state = newState;
            return true;
        }
        return false;
    }

    public void onPageLoaded()
    {
        hideProgress();
        // onPageFinished fires for each page; the view is revealed on the first one and later
        // calls only hide progress.
        if ((this.webView != null) && (this.webView.getVisibility() != View.VISIBLE))
        {
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    public void handleCallbackUrl(String callbackUrl)
    {
        // Any callback arriving outside AUTHORIZATION_DIALOG_STARTED, such as a repeat or one
        // after cancel, is ignored.
        if (compareAndSetState(AuthState.AUTHORIZATION_DIALOG_STARTED, AuthState.AUTHORIZATION_TOKEN_REQUESTED))
        {
            new AccessTokenTask().execute(callbackUrl);
        }
    }

    /**
     * Normal progression is top to bottom; FINISHED is also set from any state on cancel or
     * failure.
     */
    private enum AuthState
    {
        NOT_STARTED,
        REQUEST_TOKEN_REQUESTED,
        AUTHORIZATION_DIALOG_STARTED,
        AUTHORIZATION_TOKEN_REQUESTED,
        FINISHED
    }

    private class AuthWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // the OAuth callback is handled here instead of being loaded
            if (url.startsWith("stumbleuponfortwitter://callback"))
            {
                Uri uri = Uri.parse(url);
                // A "denied" query parameter of any value means the user refused, which cancels
                // instead of exchanging tokens.
                String denied = uri.getQueryParameter("denied");
                if (denied != null)
                {
                    cancelConnect();
                }
                else
                {
                    handleCallbackUrl(url);
                }
                return true;
            }
            // Pages of the authorization flow load here; links leading elsewhere are not followed.
            return !url.contains("authorize");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Any load error ends the flow through connectFailed, which sets FINISHED, with the
            // WebView's description as the message.
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgress();
            connectFailed(description);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            onPageLoaded();
        }
    }

    @Override
    protected void cancelConnect()
    {
        // State is set to FINISHED before the superclass runs, so a task still in flight fails its
        // compare-and-set and returns false.
        setState(AuthState.FINISHED);
        super.cancelConnect();
    }

    private void showGenericError()
    {
        connectFailed(getString(R.string.error_unknown));
    }

    @Override
    protected void connectFailed(String message)
    {
        // Same ordering as cancelConnect: later task results cannot advance the state.
        setState(AuthState.FINISHED);
        super.connectFailed(message);
    }

    private void returnTokenResult(String token, String tokenSecret,
                                   long accountId, String accountName)
    {
        Intent result = new Intent();
        result.putExtra("token", token);
        result.putExtra("tokenSecret", tokenSecret);
        result.putExtra("accountId", accountId);
        result.putExtra("accountName", accountName);
        // Result code 10 with these four extras is what buildTwitterInfo reads back.
        setResult(10, result);
        finish();
    }

    private final class RequestTokenTask extends AsyncTask<Void, Void, Boolean>
    {
        String authUrl;

        Exception exception;

        @Override
        protected void onPreExecute()
        {
            showProgress(false);
            // Replaces any consumer and provider restored from saved state with new ones for this
            // run.
            oauthConsumer = new oauth.signpost.basic.DefaultOAuthConsumer(consumerKey, consumerSecret);
            oauthProvider = new oauth.signpost.basic.DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
                                                      "https://api.twitter.com/oauth/access_token",
                                                      "https://api.twitter.com/oauth/authorize");
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Network call on the worker thread. It returns the authorization URL and leaves
                // the request token in oauthConsumer for the access-token step.
                authUrl = oauthProvider.retrieveRequestToken(oauthConsumer, "stumbleuponfortwitter://callback");
                // If the state changed meanwhile, for example to FINISHED after a cancel, the task
                // returns false instead of opening the page.
                if (compareAndSetState(AuthState.REQUEST_TOKEN_REQUESTED, AuthState.AUTHORIZATION_DIALOG_STARTED))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                setState(AuthState.FINISHED);
                exception = e;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            hideProgress();
            if (result)
            {
                loadAuthorizationPage(authUrl);
            }
            else
            {
                // A non-empty exception message is shown as is; a null or empty one, or no
                // exception at all, falls back to the generic error.
                if (exception != null)
                {
                    String message = exception.getMessage();
                    if (!TextUtils.isEmpty(message))
                    {
                        connectFailed(message);
                        return;
                    }
                }

                showGenericError();
            }
        }
    }

    private final class AccessTokenTask extends AsyncTask<String, Void, Boolean>
    {
        private String token;
        private String tokenSecret;
        private String screenName;
        private long accountId;
        private Throwable error;

        @Override
        protected void onPreExecute()
        {
            showProgress(false);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // The only parameter is the full callback URL passed by handleCallbackUrl.
            String callbackUrlString = params[0];
            try
            {
                Uri uri = Uri.parse(callbackUrlString);
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                // Swaps the request token held in oauthConsumer for the access token, which the
                // next two lines read back.
                oauthProvider.retrieveAccessToken(oauthConsumer, oauthVerifier);
                token = oauthConsumer.getToken();
                tokenSecret = oauthConsumer.getTokenSecret();

                AccessToken at = new AccessToken(token, tokenSecret);
                // The twitter4j client gets the same consumer key and secret plus the new access
                // token, so getId and getScreenName run as the signed-in account.
                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(oauthConsumer.getConsumerKey(), oauthConsumer.getConsumerSecret());
                twitter.setOAuthAccessToken(at);

                accountId = twitter.getId();
                screenName = twitter.getScreenName();

                if (compareAndSetState(AuthState.AUTHORIZATION_TOKEN_REQUESTED, AuthState.FINISHED))
                {
                    return true;
                }
            }
            catch (Throwable error)
            {
                setState(AuthState.FINISHED);
                this.error = error;
                return false;
            }
            // Reached when the state moved away from AUTHORIZATION_TOKEN_REQUESTED, for example to
            // FINISHED after a cancel.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            hideProgress();
            if (result)
            {
                returnTokenResult(token, tokenSecret, accountId, screenName);
            }
            else
            {
                if (error != null)
                {
                    String message = error.getMessage();
                    if (!TextUtils.isEmpty(message))
                    {
                        connectFailed(message);
                        return;
                    }
                }

                showGenericError();
            }
        }
    }

    /**
     * Unconditional write, used for FINISHED and for restoring AUTHORIZATION_DIALOG_STARTED.
     */
    private synchronized void setState(AuthState state)
    {
        this.state = state;
    }

    /**
     * Starts the sign-in for a result delivered to the fragment under request code 18.
     */
    public static void startForResult(Fragment fragment, String consumerKey, String consumerSecret)
    {
        Intent intent = new Intent(fragment.getActivity(), TwitterAuthActivity.class);
        // The keys must match the ones onCreate checks, or the activity throws on creation.
        intent.putExtra("consumetKey", consumerKey);
        intent.putExtra("consumetSecret", consumerSecret);
        fragment.startActivityForResult(intent, 18);
    }

    /**
     * Reads the extras written by returnTokenResult; a missing account id becomes -1.
     */
    public static TwitterInfo buildTwitterInfo(Intent intent)
    {
        TwitterInfo twitter = new TwitterInfo();
        twitter.setToken(intent.getStringExtra("token"));
        twitter.setTokenSecret(intent.getStringExtra("tokenSecret"));
        twitter.setAccountId(intent.getLongExtra("accountId", -1));
        twitter.setAccountName(intent.getStringExtra("accountName"));
        return twitter;
    }

}
