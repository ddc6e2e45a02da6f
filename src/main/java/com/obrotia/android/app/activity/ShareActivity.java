/*
 * Hosts the screens for sharing one link by email, to other users, or through Facebook or Twitter,
 * all in one fragment container. Callers start it through showActivity, which packs the link
 * fields and a numeric share type into intent extras. onCreate unpacks these into a ShareDataBean
 * that fragments read through getShareData. showFragment picks the first screen from the share
 * type, and for sharing to other users, onNextClicked moves from the user list to the message
 * screen on the back stack. Back presses report a cancel, success closes the activity with a
 * toast, and a failure shows its message.
 */
package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.share.BaseShareFragment;
import com.obrotia.android.app.activity.share.ShareDataBean;
import com.obrotia.android.app.activity.share.ShareFragmentListener;
import com.obrotia.android.app.activity.share.ShareStumblerListFragment;
import com.obrotia.android.app.activity.share.ShareToAnotherStumblerFragment;
import com.obrotia.android.app.activity.share.ShareViaEmailFragment;
import com.obrotia.android.app.activity.share.ShareViaExternalServiceFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.metricreport.enums.MetricStatus;
import com.obrotia.metricreport.enums.ShareChannel;
import com.obrotia.metricreport.metrics.ShareMetrics;
import com.obrotia.metricreport.metrics.ShareOpenedMetrics;

/**
 * The container Activity for a BaseShareFragment.
 */
public class ShareActivity extends BaseActivity implements ShareFragmentListener {
    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Extra keys written by both showActivity overloads and read in onCreate; they must match on
     * both sides.
     */
    private static final String KEY_URL_ID = "key_url_id";
    private static final String KEY_PRELOAD_THUM_URL = "key_preload_thum_url";
    private static final String KEY_DESCRIPTION = "key_description";
    private static final String KEY_DOMAIN = "key_domain";
    private static final String KEY_URL = "key_url";
    private static final String KEY_SHARE_TYPE = "key_share_type";
    /**
     * Tag given only to the first fragment added, so restoreFragments can find it again after the
     * activity is recreated.
     */
    private static final String FIRST_FRAGMENT_TAG = "first_share_fragment";

    // Handled fragments
    private ShareStumblerListFragment stumblerListFragment;
    /**
     * The fragment doing the actual share. It is null while the user list is showing and after
     * backToMainFrame.
     */
    private BaseShareFragment shareFragment;

    // Data
    private ShareDataBean shareData;

    @Override
    protected int getLayoutResId() {
        return R.layout.share_activity_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.log(false, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without extras, shareData stays null and the activity closes.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            shareData = new ShareDataBean();
            shareData.urlId = bundle.getString(KEY_URL_ID);
            shareData.thumbUrl = bundle.getString(KEY_PRELOAD_THUM_URL);
            shareData.description = bundle.getString(KEY_DESCRIPTION);
            shareData.url = bundle.getString(KEY_URL);
            shareData.title = bundle.getString(KEY_DOMAIN);
            // getInt yields 0 when the key is absent; 0 matches no share type below, so the
            // activity closes.
            shareData.shareType = bundle.getInt(KEY_SHARE_TYPE);
            // Twitter: message is cut to 140 characters
            if (shareData.shareType == 4) {
                shareData.message = getString(R.string.share_twitter_msg) + shareData.description;
                // Example: a 30-character prefix plus a 200-character description gives 230
                // characters, which is cut to the first 140.
                if (shareData.message.length() > 140) {
                    shareData.message = shareData.message.substring(0, 140);
                }
            }
            // On a fresh start the first screen is added. After recreation the fragment manager
            // has already restored its fragments, so only the fields are linked back.
            if (savedInstanceState == null) {
                showFragment(true);
            }
            else {
                restoreFragments();
            }
        }
        else {
            // Nothing to share: close the activity.
            SuLog.log(false, TAG, "*** Empty bundle. Cannot share.");
            finish();
        }
    }

    private void showFragment(boolean isFirst) {
        SuLog.log(false, TAG, "addFragment: " + isFirst);
        SuLog.log(false, TAG, "*** shareType: " + shareData.shareType);
        BaseShareFragment targetFragment = null;
        // Type numbers: 1 is email, 2 is other users, 3 is Facebook and 4 is Twitter.
        // reportCancelled also handles 5.
        switch (shareData.shareType) {
            case 1: // email
                shareFragment = new ShareViaEmailFragment();
                targetFragment = shareFragment;
                ShareOpenedMetrics.track(ShareChannel.EMAIL);
                break;
            case 2: // another stumbler
                // Type 2 takes two steps. The first call shows the user list; the call from
                // onNextClicked shows the message screen, handed the users selected in that list.
                if (isFirst) {
                    stumblerListFragment = new ShareStumblerListFragment();
                    targetFragment = stumblerListFragment;
                    shareFragment = null;
                }
                else {
                    shareFragment = new ShareToAnotherStumblerFragment();
                    ((ShareToAnotherStumblerFragment) shareFragment).setStumblers(stumblerListFragment
                            .getSelectedStumblers());
                    targetFragment = shareFragment;
                }
                ShareOpenedMetrics.track(ShareChannel.ANOTHER_STUMBLER);
                break;
            case 3: // Facebook
                shareFragment = new ShareViaExternalServiceFragment();
                targetFragment = shareFragment;
                ShareOpenedMetrics.track(ShareChannel.FACEBOOK);
                break;
            case 4: // Twitter
                shareFragment = new ShareViaExternalServiceFragment();
                targetFragment = shareFragment;
                ShareOpenedMetrics.track(ShareChannel.TWITTER);
                break;
            default:
                break;
        }
        // A type with no screen of its own here (more options, or none given) closes the activity.
        if (targetFragment == null) {
            finish();
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The first screen is added with a tag and no back stack entry. A later screen replaces it
        // and goes on the back stack, so back returns to the user list.
        if (isFirst) {
            ft.add(R.id.fragment_container, targetFragment, FIRST_FRAGMENT_TAG);
        }
        else {
            ft.replace(R.id.fragment_container, targetFragment);
            ft.addToBackStack(null);
        }
        ft.commit();

        // Contacts are requested only for the first screen of type 2, after its transaction is
        // committed.
        if (shareData.shareType == 2 && isFirst) {
            stumblerListFragment.requestContacts();
        }
    }

    /**
     * Links fields back to restored fragments: the tagged fragment if it is the user list, and the
     * container's current fragment as shareFragment unless it is that same list.
     */
    private void restoreFragments() {
        Fragment first = getFragmentManager().findFragmentByTag(FIRST_FRAGMENT_TAG);
        if (first instanceof ShareStumblerListFragment) {
            stumblerListFragment = (ShareStumblerListFragment) first;
        }
        Fragment current = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof BaseShareFragment && current != stumblerListFragment) {
            shareFragment = (BaseShareFragment) current;
        }
    }

    @Override
    public void onBackPressed() {
        SuLog.log(false, TAG, "onBackPressed");
        // A cancel is reported on every back press, including one that only leaves the message
        // screen for the user list.
        reportCancelled();

        // With an empty back stack the base class handles back; otherwise only the top screen is
        // removed.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
        else {
            backToMainFrame();
        }
    }

    public boolean backToMainFrame() {
        SuLog.log(false, TAG, "backToMainFrame");
        boolean result = false;

        // Returns true only when there was an entry to pop. shareFragment is cleared because the
        // screen on top is the one being removed.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            shareFragment = null;
            result = true;
        }
        return result;
    }

    // interface
    @Override
    public void onNextClicked() {
        SuLog.log(false, TAG, "onNextClicked");
        showFragment(false);
    }

    /**
     * Does nothing when url is null. The link's domain travels under KEY_DOMAIN and becomes
     * shareData.title in onCreate; an empty description is replaced by the link itself.
     */
    public static void showActivity(Context context, SuUrl url, int shareType) {
        SuLog.log(false, TAG, "showActivity");
        if (url != null) {
            String urlId = url.urlId;
            String thumbUrl = url.thumbnailUrl;
            String description = url.description;
            if (TextUtils.isEmpty(description)) {
                description = url.url;
            }

            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra(KEY_URL_ID, urlId);
            intent.putExtra(KEY_PRELOAD_THUM_URL, thumbUrl);
            intent.putExtra(KEY_DESCRIPTION, description);
            intent.putExtra(KEY_URL, url.url);
            intent.putExtra(KEY_DOMAIN, url.getDomain());
            intent.putExtra(KEY_SHARE_TYPE, shareType);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the same extras as the overload above, except that the title of shareData fills
     * KEY_DOMAIN; a null shareData does nothing.
     */
    public static void showActivity(Context context, ShareDataBean shareData, int shareType) {
        SuLog.log(false, TAG, "showActivity");
        if (shareData != null) {
            String urlId = shareData.urlId;
            String thumbUrl = shareData.thumbUrl;
            String description = shareData.description;
            if (TextUtils.isEmpty(description)) {
                description = shareData.url;
            }

            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra(KEY_URL_ID, urlId);
            intent.putExtra(KEY_PRELOAD_THUM_URL, thumbUrl);
            intent.putExtra(KEY_DESCRIPTION, description);
            intent.putExtra(KEY_URL, shareData.url);
            intent.putExtra(KEY_DOMAIN, shareData.title);
            intent.putExtra(KEY_SHARE_TYPE, shareType);
            context.startActivity(intent);
        }
    }

    /**
     * Offers the message to any app that takes plain text, and adds a view intent that parses the
     * message as a URI as an extra choice. The chooser is started from the application context,
     * which is why FLAG_ACTIVITY_NEW_TASK is set. A null message does nothing.
     */
    public static void shareViaOtherOptions(String message) {
        SuLog.log(false, TAG, "shareViaOtherOptions: " + message);
        if (message != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.setType("text/plain");
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(message));

            Context context = SUApp.getInstance().appContext;
            Intent chooser = Intent.createChooser(share, context.getText(R.string.label_share_dialog_title));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                    browser
            });
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    @Override
    public ShareDataBean getShareData() {
        return shareData;
    }

    @Override
    public void onShareRequestCompleted(String msg) {
        SuLog.log(false, TAG, "onShareRequestCompleted");
        // A completed share shows a success toast and closes the activity; msg is not shown.
        showToast(R.string.share_toast_share_success);
        finish();
    }

    @Override
    public void onShareRequestFailed(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the share type to its channel for the cancel metric; types outside 1 to 5 send nothing.
     * shareData must already be set when this runs.
     */
    private void reportCancelled() {
        switch (shareData.shareType) {
            case 1:
                ShareMetrics.trackResult(ShareChannel.EMAIL, MetricStatus.CANCELLED);
                break;
            case 2:
                ShareMetrics.trackResult(ShareChannel.ANOTHER_STUMBLER, MetricStatus.CANCELLED);
                break;
            case 3:
                ShareMetrics.trackResult(ShareChannel.FACEBOOK, MetricStatus.CANCELLED);
                break;
            case 4:
                ShareMetrics.trackResult(ShareChannel.TWITTER, MetricStatus.CANCELLED);
                break;
            case 5:
                ShareMetrics.trackResult(ShareChannel.MORE_OPTIONS, MetricStatus.CANCELLED);
                break;
            default:
                break;
        }
    }
}
