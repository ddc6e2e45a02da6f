// Stand-in for the Yozio SDK's install-referrer receiver (its service cannot be reached here): it keeps the referrer it was handed.
package com.yozio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YozioReferrerReceiver extends BroadcastReceiver {

    /** The referrer of the last INSTALL_REFERRER broadcast handed on, or null. */
    public static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
