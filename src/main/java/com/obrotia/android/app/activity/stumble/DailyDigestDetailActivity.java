/*
 * Pages through the digest's stories starting at a chosen position. start() packs the url ids and
 * position into the intent. onCreate hands both to the detail fragment from the layout. Back
 * presses are held here while that fragment reports a custom title.
 */
package com.obrotia.android.app.activity.stumble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.fragment.dailydigest.DailyDigestDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the digest's stories, opened at the tapped one.
 */
public class DailyDigestDetailActivity extends BaseActivity {

    private static final String KEY_POSITION = "KEY_POSITION";

    private DailyDigestDetailFragment detailFragment;

    public static void start(Activity activity, List<String> urlIds, int position) {
        Intent intent = new Intent(activity, DailyDigestDetailActivity.class);
        // putStringArrayListExtra needs an ArrayList, so any List is copied into one. The key is
        // shared with DailyDigestActivity.
        intent.putStringArrayListExtra(DailyDigestActivity.KEY_URL_IDS, new ArrayList<String>(urlIds));
        intent.putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailFragment = (DailyDigestDetailFragment) fragmentManager.findFragmentById(R.id.daily_digest_detail_fragment);
        // A missing position falls back to 0, the first story.
        detailFragment.setStumbleIds(getIntent().getStringArrayListExtra(DailyDigestActivity.KEY_URL_IDS),
                getIntent().getIntExtra(KEY_POSITION, 0));
    }

    @Override
    protected void handleBackPress() {
        // The page's web view goes back in its own history first.
        if (detailFragment.isCustomTitle()) {
            // While isCustomTitle() is true, the back press stops here and does not reach super,
            // so the activity stays open.
            return;
        }
        super.handleBackPress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_digest_detail;
    }
}
