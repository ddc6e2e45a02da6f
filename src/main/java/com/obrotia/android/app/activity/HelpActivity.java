package com.obrotia.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;

/**
 * Help screen opened from the drawer: how to use the app.
 */
public class HelpActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }
}
