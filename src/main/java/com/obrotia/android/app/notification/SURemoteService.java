/*
 * Restores a logged-in user on Registry.apiClient from the extras of a pull-referrals or
 * boot-completed Intent, then keeps running only while a user is logged in.
 */
package com.obrotia.android.app.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.android.app.util.SuLog;

public class SURemoteService extends Service {

	private static final String TAG = SURemoteService.class.getSimpleName();

	private Handler handler = new Handler();

	@Override
	public IBinder onBind(final Intent intent) {
		return null; // binding is not supported
	}

	@Override
	public void onCreate() {
		SuLog.verbose(TAG, "onCreate - pid: " + android.os.Process.myPid());
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SuLog.verbose(TAG, "onStart");
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SuLog.verbose(TAG, "onStartCommand");
		return handleIntent(intent);
	}

	private int handleIntent(Intent intent) {
		// A null intent or action skips straight to the stop check.
		if (intent != null && intent.getAction() != null) {
			final String action = intent.getAction();
			SuLog.verbose(TAG, "handleIntent: action = " + action);
			if (action.equals("com.obrotia.android.app.ACTION_PULL_REFERRALS") || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				/* Pull referrals: restore the active user from the extras. */
				final int userId = intent.getIntExtra("userid", -1);
				if (ModelUser.isPositiveId(userId)) {
					if (Registry.apiClient.loggedInUser != null) {
						// The user is cleared before the restore. If loginWithSession throws, no
						// user is active and the service stops itself.
						Registry.apiClient.loggedInUser = null;
					}
					final String userName = intent.getStringExtra("username");
					final String authToken = intent.getStringExtra("access_token_key");
					try {
						// Any failure is printed and ignored, and the stop check below then
						// decides from whether a user ended up logged in.
						Registry.apiClient.loginWithSession(userName, userId, authToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				SuLog.warning(TAG, "handleIntent: Unknown action received = " + action);
			}
		}
		stopServiceIfPossible();
		// START_STICKY asks the system to recreate the service after it is killed while a user is
		// active; otherwise START_NOT_STICKY, matching the stopSelf call just made.
		return Registry.apiClient.hasLoggedInUser() ? START_STICKY : START_NOT_STICKY;
	}

	private void stopServiceIfPossible() {
		if (!Registry.apiClient.hasLoggedInUser()) { // Keep the service running while there is an active user
			SuLog.verbose(TAG, "stopServiceIfPossible: calling stopSelf()");
			stopSelf();
		}
	}
}
