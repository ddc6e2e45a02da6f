// Stand-in for the Yozio SDK's install-referrer receiver (its service cannot be reached here): the referrer has
// nowhere to be reported, so the broadcast is dropped.
package com.yozio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YozioReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
