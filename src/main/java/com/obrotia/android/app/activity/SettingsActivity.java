/*
 * Shows the settings layout. A static start helper builds an explicit intent for this activity,
 * with no extras or flags, and launches it from whatever context is passed in.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    public static void start(Context context) {
        SuLog.infoIf(false, TAG, "startActivity");
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    
}
