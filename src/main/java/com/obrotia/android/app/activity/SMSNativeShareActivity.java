/*
 * Shares a link by opening the device's messaging app with a prepared text. onCreate checks
 * whether the device can send SMS and then calls performShare at once, which either starts the
 * messaging activity or shows a note dialog. getShareText builds the message from the current
 * user's name and the shared link. When the messaging activity returns, the share is recorded as a
 * success and this screen closes.
 */
package com.obrotia.android.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.share.ShareDataBean;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.metricreport.enums.MetricStatus;
import com.obrotia.metricreport.enums.ShareChannel;
import com.obrotia.metricreport.metrics.ShareMetrics;

/**
 * Share a URL with a sms message.
 */
public class SMSNativeShareActivity extends BaseNativeShareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before performShare runs, because performShare reads it to choose between
        // the messaging app and the note dialog.
        shareDialogAvailable = AndroidUtil.hasSmsCapability(getApplicationContext());

        performShare();
    }

    @Override
    protected void performShare() {
        if (shareDialogAvailable) {
            shareNatively();
        }
        else {
            // Oops, we can't find a sms activity
            showNoteDialog(getString(R.string.dialog_note_no_sms_client));
        }
    }

    @Override
    protected void shareNatively() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        final String smsBody = getShareText(shareData);
        smsIntent.putExtra("sms_body", smsBody);
        // Request code 32 is the one onActivityResult matches to record the share and finish.
        startActivityForResult(smsIntent, 32);
    }

    @Override
    protected void shareFallback() {

    }

    @Override
    protected String getShareText(ShareDataBean shareData) {
        String longMsg = "";
        String name = Registry.instance.currentUser.fullName;
        // A null or empty full name falls back to the user name, so the message always starts with
        // some name of the current user.
        if (name == null || name.equals("")) {
            name = Registry.instance.currentUser.userName;
        }

        // Main description
        longMsg += name + " " + getString(R.string.share_sms_share_text_message);
        longMsg += "\n" + getString(R.string.share_sms_msg);

        // Make sure "su/121234/" is included in longMsg
        longMsg += "\n\nhttp://www.share-host.example/su/" + shareData.urlId
                + "/" + shareData.url.replaceFirst("^https?://", "") + "?ref_src=sms";

        return longMsg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This case is recorded as a success whatever resultCode says, and the activity then
            // closes.
            case 32:
                ShareMetrics.trackResult(ShareChannel.NATIVE_SMS, MetricStatus.SUCCESS);
                SuMetrics.logShare(ShareChannel.NATIVE_SMS, shareData);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
