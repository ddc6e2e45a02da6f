/*
 * Screen for submitting a page URL. The URL comes from a send/view intent or from this class's own
 * extra. Signed-out users are redirected to the splash screen with the URL; otherwise a
 * SubmitPageFragment is shown. Fragment callbacks arrive through StringCallback. A primary text
 * change fetches page data via FetchUrlData, whose listener feeds whichever fragment is active,
 * and a secondary change swaps in the done fragment. The fetcher's listener is reset on destroy so
 * later results no longer reach this activity.
 */
package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.submit.SubmitPageDoneFragment;
import com.obrotia.android.app.fragment.submit.SubmitPageFragment;
import com.obrotia.android.app.interfaces.StringCallback;
import com.obrotia.android.app.model.ModelSubmitPageData;
import com.obrotia.android.app.util.FetchUrlData;
import com.obrotia.android.app.util.SuLog;

public class SubmitPageActivity extends BaseActivity implements StringCallback {

    private static final String TAG = SubmitPageActivity.class.getSimpleName();
    /**
     * Both extra keys are prefixed with this class's canonical name, which keeps them distinct
     * from other extras carried by the same intent.
     */
    public static final String submitUrlKey = SubmitPageActivity.class.getCanonicalName() + ".KEY_SUBMIT_URL";
    public static final String fromAppKey = SubmitPageActivity.class.getCanonicalName() + ".KEY_SUBMIT_FROM_APP";

    private SubmitPageFragment submitFragment;
    private SubmitPageDoneFragment doneFragment;
    private boolean fromApp;
    private String submitUrl;
    private FetchUrlData fetcher;

    /**
     * Installed on the fetcher in initFragments and replaced with DEFAULT in onDestroy.
     */
    private FetchUrlData.Listener fetchListener = new FetchUrlData.Listener() {
        @Override
        public void onDataFetched(ModelSubmitPageData page) {
            showPageData(page);
        }
    };

    /**
     * A null or empty URL is left out of the intent rather than stored. FLAG_ACTIVITY_NEW_TASK
     * allows starting this from a context that is not an activity.
     */
    public static void start(Context context, String submitUrl, boolean fromApp) {
        SuLog.infoIf(false, TAG, "startActivity");
        Intent submitIntent = new Intent(context, SubmitPageActivity.class);
        if (!TextUtils.isEmpty(submitUrl)) {
            submitIntent.putExtra(submitUrlKey, submitUrl);
        }
        submitIntent.putExtra(fromAppKey, fromApp);
        submitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(submitIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate");
        Intent intent = getIntent();
        fromApp = intent.getBooleanExtra(fromAppKey, false);
        submitUrl  = getSubmitUrl(intent);

        // Signed-out users pass the URL to the splash under submitUrlKey; this activity finishes
        // before any fragment is set up.
        if (Registry.apiClient.loggedInUser == null) {
            SuLog.infoIf(false, TAG, "*** User is not logged in. Re-directing to SplashActivity.");
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.putExtra(submitUrlKey, submitUrl);
            startActivity(splashIntent);
            finish();
            return;
        }

        initFragments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fetcher != null) {
            fetcher.setListener(FetchUrlData.Listener.DEFAULT);
        }
    }

    // At the task root with an empty back stack, go to StumbleActivity instead
    @Override
    protected void handleBackPress() {

        if ( (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) && isTaskRoot()) {
            StumbleActivity.start(this, new Intent(this, StumbleActivity.class));
        }
        else {
            super.handleBackPress();
        }

    }

    private void initFragments() {
        fetcher = FetchUrlData.create();
        fetcher.setListener(fetchListener);

        // Fresh fragments are always created first. If the container already holds one, for
        // example after recreation, that instance takes over the matching field so callbacks reach
        // the fragment on screen. Only an empty container gets the new submit fragment added.
        doneFragment = new SubmitPageDoneFragment();
        submitFragment = new SubmitPageFragment();
        if (submitUrl != null) {
            submitFragment.setUrl(submitUrl);
        }

        Fragment existing = fragmentManager.findFragmentById(R.id.fragment_container);
        if (existing instanceof SubmitPageFragment) {
            submitFragment = (SubmitPageFragment) existing;
        } else if (existing instanceof SubmitPageDoneFragment) {
            doneFragment = (SubmitPageDoneFragment) existing;
        }
        if (existing == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, submitFragment);
            transaction.commit();
        }
    }

    public static final String getSubmitUrl(Intent intent) {
        String action = intent.getAction();
        String url;
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || Intent.ACTION_VIEW.equals(action)) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (intent.getStringExtra(submitUrlKey) != null) {
            url = intent.getStringExtra(submitUrlKey);
        } else {
            url = null;
        }
        if (url != null && !url.startsWith("http") && url.contains("http")) {
            url = url.substring(url.indexOf("http"));
        }
        return url;
    }

    @Override
    public void onPrimaryChanged(String text) {
        fetchThumbnail(text);
    }

    public void showPageData(ModelSubmitPageData page) {
        // While the submit fragment is enabled, it displays the data and the done fragment keeps a
        // copy for later. Otherwise the done fragment displays it directly.
        if (submitFragment.isEnabled()) {
            submitFragment.showPageData(page);
            doneFragment.setPageData(page);
        } else {
            doneFragment.showPageData(page);
        }
    }

    private void fetchThumbnail(String url) {
        if (url == null) {
            return;
        }
        // Any running fetch is cancelled first, so only the latest URL's result is delivered.
        if (fetcher.isRunning()) {
            fetcher.cancel();
        }
        fetcher.fetch(url, "large_thumbnail");
    }

    @Override
    public void onSecondaryChanged(String text) {
        // The done fragment is given the URL and the in-app flag before it replaces the submit
        // fragment with a fade.
        doneFragment.setUrl(text);
        doneFragment.setInApp(fromApp);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, doneFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved; in that case the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
