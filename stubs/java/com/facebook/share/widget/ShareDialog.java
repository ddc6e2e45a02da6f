// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (posting to Facebook cannot be reached here).
// A share answers as the signed-in test account of the login stand-in would after posting: the registered callback gets
// a post id on the main thread; content without a link answers with an error, as the SDK does.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.concurrent.atomic.AtomicLong;

public final class ShareDialog {

    private static final AtomicLong postIds = new AtomicLong(1000000000L);

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new FacebookException("Cannot share without an activity");
        }
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (content == null || content.getContentUrl() == null) {
                    target.onError(new FacebookException("Unable to share content without a link"));
                } else {
                    target.onSuccess(new Sharer.Result(LoginManager.TEST_USER_ID + "_" + postIds.incrementAndGet()));
                }
            }
        });
    }
}
