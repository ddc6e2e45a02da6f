package com.obrotia.android.app.activity.view_content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a page picked from the stumble history. The caller puts the page in the app cache under
 * URL_CACHE_KEY first.
 */
public class ViewHistoryActivity extends BaseViewContentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ViewHistoryActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
