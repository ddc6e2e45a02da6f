/*
 * A share-center screen built on ActivityCenterActivity. It supplies its own layout, and after
 * base creation looks up the ShareCenterFragment with the share_center_fragment id and marks it
 * visible.
 */
package com.obrotia.android.app.activity;

import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.activitycenter.ShareCenterFragment;
import com.obrotia.android.app.util.SuLog;

public class ShareCenterActivity extends ActivityCenterActivity {

    protected ShareCenterFragment fragment;
    protected String TAG = ShareCenterActivity.class.getSimpleName();
    protected boolean logging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(logging, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The lookup runs only after super.onCreate. The cast requires the fragment registered
        // under this id to be a ShareCenterFragment.
        fragment = (ShareCenterFragment) getFragmentManager().findFragmentById(R.id.share_center_fragment);
        fragment.setVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_center;
    }
}
