/*
 * Shares one page through the Facebook share dialog. It reads the share data from the intent,
 * registers a callback on the dialog through a callback manager, and shows the dialog only on a
 * fresh start. The dialog's answer comes back through onActivityResult, which hands it to that
 * same callback manager so that the registered callback can run. Success reports two metrics and
 * shows a toast. Every outcome (success, cancel or error) finishes the activity.
 */
package com.obrotia.android.app.activity.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.metricreport.enums.ShareTarget;
import com.obrotia.metricreport.metrics.SuMetricShareComplete;

/**
 * Shares a page on Facebook through the Facebook share dialog and closes when the dialog answers.
 * The page comes in ShareDataBean extras.
 */
public class FacebookNativeShareActivity extends BaseActivity {

    private static final String TAG = FacebookNativeShareActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    private ShareDataBean shareData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate");
        shareData = new ShareDataBean(getIntent());
        // Kept in a field because onActivityResult must hand results to this same instance that
        // the dialog callback is registered on.
        callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SuLog.infoIf(false, TAG, "onSuccess: " + result.getPostId());
                // Success sends both the share-complete metric and the share metric with the
                // page's data, then shows the success toast before closing.
                SuMetricShareComplete.send(ShareTarget.NATIVE_FACEBOOK);
                SuMetrics.shareTo(ShareTarget.NATIVE_FACEBOOK, shareData);
                ToastUtil.showToastResource(R.string.share_successfully);
                finish();
            }

            @Override
            public void onCancel() {
                // Cancelling closes quietly, with no metric and no toast.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                SuLog.infoIf(false, TAG, "onError: " + error);
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
                finish();
            }
        });

        // A recreated activity already has the dialog open.
        if (savedInstanceState == null) {
            ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                    .setContentTitle(shareData.title);
            // An empty or null url leaves the content url unset, and an empty image url is skipped
            // the same way, so only the title is always set.
            if (!TextUtils.isEmpty(shareData.url)) {
                content.setContentUrl(Uri.parse(shareData.url));
            }
            if (!TextUtils.isEmpty(shareData.preloadImageUrl)) {
                content.setImageUrl(Uri.parse(shareData.preloadImageUrl));
            }
            shareDialog.show(content.build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the registered callback never hears the dialog's answer, and the
        // activity would not finish on its own.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_native_share;
    }
}
