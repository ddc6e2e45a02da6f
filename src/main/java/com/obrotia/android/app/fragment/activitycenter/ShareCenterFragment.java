/*
 * Reuses the activity list for the "share,conversation" type, set before super.onCreate so the
 * parent picks the matching manager instance.
 */
package com.obrotia.android.app.fragment.activitycenter;

import android.os.Bundle;

import com.obrotia.android.app.util.SuLog;

public class ShareCenterFragment extends ActivityCenterFragment {
    private String tag = ShareCenterFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(debugLogging, tag, "onCreate");
        activityType = "share,conversation";
        super.onCreate(savedInstanceState);
    }
}
