/*
 * Runs the page-submission flow. It reads a URL from a share or view intent, or from its own
 * extras, and sends the user to SplashActivity when the API has no session. Otherwise it shows
 * SubmitPageFragment and later swaps in SubmitPageDoneFragment through onSubmitDone. Thumbnails
 * load through an ImageLoader whose listener holds this activity. showPageData passes page data to
 * whichever fragment should receive it.
 */
package com.obrotia.android.app.discovery;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.SubmitPageCallbacks;
import com.obrotia.android.app.util.ImageLoadListener;
import com.obrotia.android.app.util.ImageLoader;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

public class SubmitPageActivity extends BaseActivity implements SubmitPageCallbacks {
    private final static String TAG = SubmitPageActivity.class.getSimpleName();

    // Keys for values to be extracted from the Intent which opened this Activity
    public static final String EXTRA_SUBMIT_URL = SubmitPageActivity.class.getCanonicalName() + ".KEY_SUBMIT_URL";
    /**
     * Extra keys are prefixed with the canonical class name; start and the splash redirect both
     * use the URL key.
     */
    public static final String EXTRA_SUBMIT_FROM_APP = SubmitPageActivity.class.getCanonicalName() + ".KEY_SUBMIT_FROM_APP";

    private SubmitPageFragment submitFragment;
    private SubmitPageDoneFragment doneFragment;

    private String sharedUrl;

    private ImageLoader thumbnailLoader;

    private boolean submitFromApp = false;

    public static void start(Context context, String url, boolean submitFromApp) {
        SuLog.log(false, TAG, "startActivity");
        // A null URL launches nothing.
        if (url == null) return;
        Intent intent = new Intent(context, SubmitPageActivity.class);
        intent.putExtra(EXTRA_SUBMIT_URL, url);
        intent.putExtra(EXTRA_SUBMIT_FROM_APP, submitFromApp);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 2130903090;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extractUrl also sets submitFromApp, so it must run before setupFragments reads that
        // flag.
        sharedUrl = extractUrl();

        // make sure Registry has basic data
        if (Registry.api.session == null) {
            // Without a session, the URL is forwarded to the splash screen and this activity
            // finishes without building fragments.
            Intent intent = new Intent(SubmitPageActivity.this, SplashActivity.class);
            intent.putExtra(SubmitPageActivity.EXTRA_SUBMIT_URL, sharedUrl);
            startActivity(intent);
            finish();
        } else {
            setupFragments();
        }
    }

    private void setupFragments() {
        // The loader must exist before the submit fragment binds its views, since a preset URL
        // calls onUrlChanged and then loadThumbnail right away.
        thumbnailLoader = ImageLoader.create(context);
        thumbnailLoader.setListener(loaderListener);

        // New fragments are built each time, but the check below replaces one of them with the
        // fragment already in the container after recreation.
        doneFragment = new SubmitPageDoneFragment();

        submitFragment = new SubmitPageFragment();
        if (sharedUrl != null) {
            submitFragment.setPageUrl(sharedUrl);
            submitFragment.setSubmitFromApp(submitFromApp);
        }

        // After recreation the container may already hold a fragment, and reusing it keeps calls
        // going to the instance that is actually shown.
        Fragment existing = fragmentManager.findFragmentById(R.id.fragment_container);
        if (existing instanceof SubmitPageFragment) {
            submitFragment = (SubmitPageFragment) existing;
        } else if (existing instanceof SubmitPageDoneFragment) {
            doneFragment = (SubmitPageDoneFragment) existing;
        }
        // A fragment is added only to an empty container, which prevents stacking a second submit
        // fragment.
        if (existing == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, submitFragment);
            ft.commit();
        }

        // The launch metric is logged only when the flow was not started from inside the app.
        if (!submitFromApp) {
            AddToListMetric.log(MetricEvent.Launch_SUBMIT_CONTENT_DIALOG);
        }
    }

    private String extractUrl() {
        Intent intent = getIntent();
        String url = null;

        // Send, sendto and view intents carry the URL in EXTRA_TEXT; other intents use this
        // activity's own extra.
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_SENDTO.equals(action) ||
                Intent.ACTION_VIEW.equals(action)) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (intent.getStringExtra(EXTRA_SUBMIT_URL) != null) {
            url = intent.getStringExtra(EXTRA_SUBMIT_URL);
        }

        submitFromApp = intent.getBooleanExtra(EXTRA_SUBMIT_FROM_APP, false);

        if (url != null && !url.startsWith("http")) {
            if (url.contains("http")) {
                // drop any text in front of the URL
                int httpIndex = url.indexOf("http");
                url = url.substring(httpIndex);
            }
        }

        return url;
    }


    @Override
    public void onUrlChanged(String url) {
        loadThumbnail(url);
    }

    public void showPageData(SubmitPageData data) {
        // While submitting is allowed, the submit view shows the data and the done fragment stores
        // it until its views exist; otherwise the done view is updated directly.
        if (submitFragment.canSubmit()) {
            // update the submit view and keep the data for the done view
            submitFragment.applyPageData(data);
            doneFragment.setPageData(data);
        } else {
            // otherwise only the done view is updated
            doneFragment.showPageData(data);
        }
    }

    private void loadThumbnail(String url) {
        if (url != null) {
            // A running load is cancelled so only the latest URL's thumbnail arrives.
            if (thumbnailLoader.isLoading()) {
                thumbnailLoader.cancel();
            }

            thumbnailLoader.load(url, "large_thumbnail");
        }
    }

    @Override
    public void onSubmitDone(String url) {
        // The done fragment gets its url and origin flag before it replaces the submit fragment.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        doneFragment.setUrl(url);
        doneFragment.setSubmitFromApp(submitFromApp);

        ft.replace(R.id.fragment_container, doneFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The back stack entry lets Back return to the submit fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    private ImageLoadListener loaderListener = new ThumbnailLoadListener(this);

}
