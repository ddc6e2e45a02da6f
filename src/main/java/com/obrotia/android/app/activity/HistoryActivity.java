package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;

import com.obrotia.android.app.R;

/**
 * The signed-in user's stumble history; its layout holds the HistoryCollectionFragment, which
 * loads the history itself.
 */
public class HistoryActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }
}
