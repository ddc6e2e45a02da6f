package com.obrotia.android.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obrotia.android.app.connect.FacebookTokenInfo;
import com.obrotia.android.app.util.FacebookUtil;
import com.obrotia.android.app.util.SuLog;

import java.util.Arrays;

/**
 * Gets a Facebook access token for a caller started for result. Result code 10 carries the token
 * (read it with getTokenInfo), 11 an error message under KEY_ERROR_MESSAGE, 12 a cancel. A current
 * token that is still valid and has the permissions is returned without a new login.
 */
public class FacebookAuthActivity extends BaseAuthActivity {

    private static final String TAG = FacebookAuthActivity.class.getSimpleName();

    public static final String EXTRA_AUTH_TYPE = FacebookAuthActivity.class.getCanonicalName() + ".EXTRA_AUTH_TYPE";
    private static final String EXTRA_TOKEN = FacebookAuthActivity.class.getCanonicalName() + ".EXTRA_TOKEN";
    private static final String EXTRA_EXPIRATION = FacebookAuthActivity.class.getCanonicalName() + ".EXTRA_EXPIRATION";

    /**
     * BASIC asks for FacebookUtil.PERMISSIONS.
     */
    public enum AuthType {
        BASIC
    }

    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate: " + getIntent().getStringExtra(EXTRA_AUTH_TYPE));

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                returnToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                cancelConnect();
            }

            @Override
            public void onError(FacebookException exception) {
                connectFailed(exception.getMessage());
            }
        });

        // A recreated activity waits for the login it already started.
        if (savedInstanceState == null) {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (FacebookUtil.isTokenValid(current) && FacebookUtil.hasBasicPermissions(current)) {
                returnToken(current);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FacebookUtil.PERMISSIONS));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void returnToken(AccessToken accessToken) {
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, accessToken.getToken());
        result.putExtra(EXTRA_EXPIRATION, accessToken.getExpires().getTime());
        // Result code 10 means completed, as the find-friends screens read it.
        setResult(10, result);
        finish();
    }

    /**
     * Reads the token returned with result code 10.
     */
    public static FacebookTokenInfo getTokenInfo(Intent data) {
        return new FacebookTokenInfo(data.getStringExtra(EXTRA_TOKEN), data.getLongExtra(EXTRA_EXPIRATION, 0L));
    }
}
