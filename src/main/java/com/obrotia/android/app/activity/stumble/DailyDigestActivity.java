/*
 * Opens the digest's stories. start() puts the url ids into the intent. onCreate takes the digest
 * fragment from the layout, sets its refresh listener to close the activity, and passes it the ids
 * from the intent. Closing this activity returns to the screen that started it.
 */
package com.obrotia.android.app.activity.stumble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.fragment.dailydigest.DailyDigestFragment;
import com.obrotia.android.app.interfaces.NotifyCallback;

import java.util.ArrayList;

/**
 * The daily digest: the stories whose url ids came with the digest push (KEY_URL_IDS). Skipping
 * the digest closes it, back to stumbling.
 */
public class DailyDigestActivity extends BaseActivity {

    public static final String KEY_URL_IDS = "KEY_URL_IDS";

    private DailyDigestFragment digestFragment;

    public static void start(Activity activity, ArrayList<String> urlIds) {
        Intent intent = new Intent(activity, DailyDigestActivity.class);
        intent.putStringArrayListExtra(KEY_URL_IDS, urlIds);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        digestFragment = (DailyDigestFragment) fragmentManager.findFragmentById(R.id.daily_digest_fragment);
        // The listener is registered before the urls are requested.
        digestFragment.setRefreshListener(new NotifyCallback() {
            @Override
            public void onNotify() {
                finish();
            }
        });
        // If the intent carries no KEY_URL_IDS extra, null is passed to the fragment as is.
        digestFragment.requestUrls(getIntent().getStringArrayListExtra(KEY_URL_IDS));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_digest;
    }
}
