/*
 * Handles a broadcast by logging it and passing the same context and intent to a new Yozio
 * referrer receiver. A new receiver is created per broadcast, and no state is kept here.
 */
package com.obrotia.android.app.deeplinking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrotia.android.app.util.SuLog;
import com.yozio.android.YozioReferrerReceiver;

public class MasterInstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = MasterInstallReferrerReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
        SuLog.infoIf(false, TAG, "onReceive");
        
		// Forward the install referrer to Yozio's receiver
		YozioReferrerReceiver receiver = new YozioReferrerReceiver();
		receiver.onReceive(context, intent);
	}
}
