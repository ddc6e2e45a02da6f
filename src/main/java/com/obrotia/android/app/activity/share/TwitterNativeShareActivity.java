package com.obrotia.android.app.activity.share;

import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.TwitterAuthActivity;
import com.obrotia.android.app.connect.TwitterInfo;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.android.app.view.widget.ShareTwitterDialog;

/**
 * Shares a page on Twitter: signs in through TwitterAuthActivity, then lets the user edit and post
 * the tweet in ShareTwitterDialog, which finishes this activity when it closes. The page comes in
 * ShareDataBean extras.
 */
public class TwitterNativeShareActivity extends BaseActivity {

    private static final String TAG = TwitterNativeShareActivity.class.getSimpleName();

    private static final int REQUEST_TWITTER_AUTH = 1;
    /**
     * The result code TwitterAuthActivity answers with when it has an access token.
     */
    private static final int RESULT_TWITTER_TOKEN = 10;

    private ShareDataBean shareData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate");
        shareData = new ShareDataBean(getIntent());

        // A recreated activity already has the sign-in running.
        if (savedInstanceState == null) {
            Intent auth = new Intent(this, TwitterAuthActivity.class);
            auth.putExtra("consumetKey", getString(R.string.twitter_consumer_key));
            auth.putExtra("consumetSecret", getString(R.string.twitter_consumer_secret));
            startActivityForResult(auth, REQUEST_TWITTER_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TWITTER_AUTH) {
            return;
        }
        // Without a token there is nothing to post with.
        if (resultCode == RESULT_TWITTER_TOKEN && data != null) {
            TwitterInfo twitter = TwitterAuthActivity.buildTwitterInfo(data);
            new ShareTwitterDialog(this, shareData, twitter.getToken(), twitter.getTokenSecret()).show();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_native_share;
    }
}
