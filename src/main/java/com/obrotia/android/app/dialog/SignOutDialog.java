/*
 * Confirms sign-out and then runs a fixed chain: server logout, clearing of local user data,
 * device unregistration on the server, reset of the local push registration, and finally dismissal
 * and the completion callback. Each step starts from the previous call's result, so the order
 * can't change without moving code between callbacks. Neither server result stops the chain. The
 * callback defaults to the shared no-op defaultCallback and is replaced through setCallback or
 * display.
 */
package com.obrotia.android.app.dialog;

import android.content.Context;
import android.view.View;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.cache.ConversationCache;
import com.obrotia.android.app.cache.NotificationCache;
import com.obrotia.android.app.cache.SuParticipantsBlockedCache;
import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.notification.GoogleCloudMessagingHelper;
import com.obrotia.android.app.notification.NotificationDatabase;
import com.obrotia.android.app.notification.NotificationHelper;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.activity.UserActivityManager;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.metricreport.MetricEvent;

public class SignOutDialog extends RequestTrackingDialog {
    private static final String        TAG = "h";
    private              SignOutCallback callback;
    /**
     * Kept so that helpers called from the asynchronous results can still reach the context after
     * the click handler has returned.
     */
    private              Context context;

    /**
     * Assigned in the constructor so that finishSignOut can call the callback without a null
     * check; setCallback must not be given null.
     */
    public static SignOutCallback defaultCallback = new SignOutCallback() {
        @Override public void onComplete() {
            // Do nothing.
        }
    };

    /*
     * LISTENERS
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks from any other view id are ignored.
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    dismiss();
                    break;
                case R.id.dialog_yes:
                    doSignOut();
                    break;
            }
        }
    };

    public interface SignOutCallback {
        public void onComplete();
    };

    public SignOutDialog(Context context) {
        super(context, R.style.DialogNoTitle);
        setContentView(R.layout.dialog_sign_out);
        this.context = context;
        this.callback = defaultCallback;
        setupButtons();
    }

    public void setCallback(SignOutCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows a sign-out dialog that reports completion to the given callback.
     */
    public static void display(Context context, SignOutCallback callback) {
        SignOutDialog dialog = new SignOutDialog(context);
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * Prepares the main buttons in this dialog for user interaction.
     */
    private void setupButtons() {
        findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);
        findViewById(R.id.dialog_yes).setOnClickListener(clickListener);
    }

    /**
     * Signs out
     */
    private void doSignOut() {
        SuLog.infoIf(false, TAG, "doSignOut");

        // onSignOutDone runs whatever the result, so local data is cleared even if the server
        // logout did not complete. The dialog stays open meanwhile.
        // The device token is read now: logout clears it, and the unregister call after it needs it.
        final String deviceToken = GoogleCloudMessagingHelper.getRegistrationId(context);
        UserInfoHelper.logout(context, new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess data) {
                onSignOutDone(deviceToken);
            }
        });
    }

    private void onSignOutDone(String deviceToken) {
        SuLog.infoIf(false, TAG, "onSignOutDone");

        // Local data is cleared before the unregister request is sent, so it is already gone while
        // that request is pending.
        clearUserData();

        Registry.apiClient.unregisterDevice(new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess data) {
                // The unregister outcome is only logged; the steps below run whether or not it
                // completed.
                SuLog.infoIf(false, TAG, "*** onResult[unregisterPushNotificationDevice]: " + request.isCompleted());
                GoogleCloudMessagingHelper.resetDeviceRegistration(context);
                GoogleCloudMessagingHelper.deleteRegistrationToken(context);

                finishSignOut();
            }
        }, deviceToken);
    }

    private void clearUserData() {
        // Each call clears one store: metrics, user activity, the current user model, app and
        // image caches, the participant, conversation and notification caches, stored and shown
        // notifications, and contacts.
        MetricEvent.clear();
        UserActivityManager.getInstance().destroyInstances();
        ModelCurrentUser.clearInstance();
        SUApp.getInstance().clearCache();
        ImageViewRemote.clearImageCaches();
        SuParticipantsBlockedCache.getInstance().clear();
        SuParticipantsCache.getInstance().clear();
        ConversationCache.getInstance().clear();
        NotificationDatabase.getInstance().clearNotifications();
        NotificationHelper.clearNotifications(context);
        NotificationCache.getInstance().clear();
        ContactManager.getInstance().clear();
    }

    private void finishSignOut() {
        // The dialog is closed before the callback runs, so the callback sees it already
        // dismissed.
        dismiss();
        callback.onComplete();
    }

}
