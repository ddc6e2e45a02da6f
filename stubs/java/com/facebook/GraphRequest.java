// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (the Graph API cannot be reached here).
// A "me" request made with the token the stand-in login handed out answers with that test account's
// profile; any other token gets an error response with no JSON.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    private GraphResponse executeAndWait() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())
                || accessToken.isExpired()) {
            return new GraphResponse(null, "OAuthException: Invalid OAuth access token.");
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("name", LoginManager.TEST_USER_NAME);
            if (accessToken.getPermissions().contains("email")) {
                me.put("email", LoginManager.TEST_USER_EMAIL);
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }

    public void executeAsync() {
        // Answered on the main thread, as the SDK delivers its callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }
}
