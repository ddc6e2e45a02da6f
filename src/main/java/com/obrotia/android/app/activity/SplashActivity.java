/*
 * Splash screen that initializes Yozio and app-start metrics and turns the launching intent into a
 * possibly deep-linked intent. After a delay read from resources, it forwards that intent to the
 * next screen. The resumed flag, set in onResume and cleared in onPause, decides at that moment
 * whether to launch anything. If the user has left the splash, it just finishes. The next screen
 * depends on sign-in state, on an A/B flag choosing grid or list interest selection, and on
 * whether deep-link data is present.
 */
package com.obrotia.android.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.interests.AddInterestsGridViewActivity;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;
import com.yozio.android.Yozio;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private final Handler handler = new Handler();
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, TAG, "onCreate");
        // Window features have to be requested before any content is set, so this call comes ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // Show progress in title bar

        super.onCreate(savedInstanceState);
        
        Yozio.initialize(this);
        SuMetrics.onAppStart(getApplicationContext());
        // Declared final so the delayed Runnable can capture the built intent.
        final Intent intent = DeepLinkingUtil.buildDeepLinkIntent(getIntent());

        final int splashDelayMs = getResources().getInteger(R.integer.splash_delay_ms);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is paused when the delay elapses, no screen is launched and the
                // splash simply closes.
                if (resumed) {
                    launchNextScreen(intent);
                } else {
                    finish();
                }
            }
        }, splashDelayMs);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawable drops the splash image when the activity is destroyed. The null
        // check covers a layout where the view is not found.
        releaseImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Retargets the built intent's class rather than creating a new one, so its extras reach
     * whichever screen is chosen. A signed-out user goes to ConnectActivity. Otherwise, an
     * interest-selection flow that has already started comes first, then deep-link data, then
     * StumbleActivity.
     */
    private void launchNextScreen(Intent intent) {
        if (Registry.apiClient.loggedInUser == null) {
        /* User is not signed in. Launch ConnectActivity */
            intent.setClass(this, ConnectActivity.class);
            startActivity(intent);
        }
        else {
        /* User is signed in. Launch appropriate screen */
            SuMetrics.setFabricUserData();

            // Only the interest activity matching the current A/B variant is checked; a flow
            // started under the other variant falls through to the later branches.
            if (LeanPlumABTestVariable.useGridInterests &&
                    AddInterestsGridViewActivity.isInterestAddStarted()) {
                SuLog.infoIf(false, TAG, "*** Launching AddInterestsGridViewActivity..");
                intent.setClass(this, AddInterestsGridViewActivity.class);
                startActivity(intent);
            } else if (!LeanPlumABTestVariable.useGridInterests &&
                    AddInterestsListViewActivity.isInterestAddStarted()) {
                SuLog.infoIf(false, TAG, "*** Launching AddInterestsListViewActivity..");
                intent.setClass(this, AddInterestsListViewActivity.class);
                startActivity(intent);
            }  else if (intent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA)) {
                // This intent contains deep linking data. Perform deep link.
                DeepLinkingUtil.deepLink(activity, intent);
            } else {
                SuLog.infoIf(false, TAG, "*** Launching StumbleActivity..");
                intent.setClass(this, StumbleActivity.class);
                StumbleActivity.start(activity, intent);
            }
        }
        // Reached after every branch, so the splash always closes once it has handed off.
        finish();
    }

    private void releaseImage() {
        ImageView splash = (ImageView) findViewById(R.id.imageView1);
        if (splash != null) {
            splash.setImageDrawable(null);
        }
    }
}
