package com.obrotia.android.app.activity.view_content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrotia.android.app.b.SharePlatform;

/**
 * Shows a page someone shared, opened from the activity centre. The caller puts the page in the
 * app cache under URL_CACHE_KEY first.
 */
public class ViewShareActivity extends BaseViewContentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ViewShareActivity.class);
        intent.putExtra(KEY_VIEW_SOURCE, SharePlatform.VIEW_SHARE.getLabel());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
