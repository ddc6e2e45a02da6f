package com.obrotia.android.app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.TwoStepListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.VersionUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuContactUser;

import java.io.IOException;

/**
 * Handles the GCM registration and the registration of this device with ObroTia.
 */
public final class GoogleCloudMessagingHelper {

	/**
	 * Every branch of registerNotificationService, registerIfNeeded and reRegister logs through
	 * SuLog.infoIf with false as its first argument.
	 */
	private static final String TAG = GoogleCloudMessagingHelper.class.getSimpleName();

	/**
	 * Selects a Google account and registers for GCM, or falls back to pull registration if there is no account.
	 */
	public static void registerNotificationService(final Context context) {
		SuLog.infoIf(false, TAG, "registerNotificationService");
		// With no Google account, this falls back to pull registration. With an account, it runs
		// the default GCM registration, and any exception from that is only logged.
		GoogleAccountSelector.AccountCallback googleAccountListener = new GoogleAccountSelector.AccountCallback() {
			@Override
			public void onNoAccount() {
				SuLog.infoIf(false, TAG, "*** onAccountAbsent");
				GoogleCloudMessagingHelper.doPullRegistration(context);
			}
			@Override
			public void onAccount(String account) {
				SuLog.infoIf(false, TAG, "*** onSelect: "+ account);
				try {
					// On selection of account, register
					GoogleCloudMessagingHelper.registerDefault(context);
				} catch (Exception e) {
					SuLog.infoIf(false, TAG, "*** Exception: "+ e.getMessage());
				}
			}
		};
		// select account
		GoogleAccountSelector.requestAccount(context, googleAccountListener);
	}

	/**
	 * Starts SURemoteService with the active user's name, id and access token. If there is no
	 * active user or any step throws, the error is only logged and no service is started.
	 */
	private static void doPullRegistration(Context context) {
		SuLog.infoIf(false, TAG, "doPullRegistration");
		try {
			SuContactUser activeUser = Registry.apiClient.loggedInUser;
			final Intent activityIntent = new Intent(context, SURemoteService.class);
			activityIntent.putExtra("username", activeUser.username);
			activityIntent.putExtra("userid", activeUser.userId);
			activityIntent.putExtra("access_token_key", activeUser.credentials.key);
			activityIntent.setAction("com.obrotia.android.app.ACTION_PULL_REFERRALS");
			context.startService(activityIntent);
		} catch (Exception e) {
			Log.e(TAG, "doPullRegistration Exception: "+ e.getMessage());
		}
	}

	/**
	 * The NO_OP listener means the outcome of this registration is ignored.
	 */
	public static void registerDefault(final Context context){
		registerIfNeeded(context, TwoStepListener.NO_OP);
	}

	/**
	 * Registers with Google Cloud Messaging (GCM)
	 * if registration does not exist OR if the appversion or osversion has changed.
	 */
	public static void registerIfNeeded(final Context context, final TwoStepListener listener) {
		// Order matters. A changed sender list must discard the old token before a stored
		// registrationId is reused, and a version change forces a new token before the device is
		// sent to ObroTia again.
		SuLog.infoIf(false, TAG, "registerIfNeeded");
		// check to see if we should register
		if (!Registry.apiClient.hasLoggedInUser()) {
			SuLog.infoIf(false, TAG, "*** Not logged in. Aborting GCM registration.");
			// Here the listener gets onStop at once. The other branches end in onStart or onStop
			// once their asynchronous steps finish.
			listener.onStop();
		} else if (hasSendersChanged(context)) {
			SuLog.infoIf(false, TAG, "*** Sender list has been updated.");
			unregisterFirst(context, listener);
		} else if (hasRegistrationId(context)) {
			SuLog.infoIf(false, TAG, "*** registrationId exists.");
			if (hasVersionChanged(context)) {
				SuLog.infoIf(false, TAG, "*** *** AppVersion or OS Version has changed.");
				reRegisterInBackground(context, listener);
			} else {
				SuLog.infoIf(false, TAG, "*** *** Valid registrationId. Registering device with ObroTia.");
				String registrationId = getRegistrationId(context);
				registerDeviceIfNeeded(context, registrationId, listener);
			}
		} else {
			registerInBackground(context, listener);
		}
	}

	/**
	 * Registers with Google Cloud Messaging (GCM)
	 * This new registrationId  will be updated on ObroTia servers
	 */
	public static void reRegister(final Context context, final TwoStepListener listener) {
		// Unlike registerIfNeeded, this also checks Registry.apiClient for null. It always replaces the
		// stored token, even when the versions are unchanged.
		SuLog.infoIf(false, TAG, "reRegister");
		// check to see if we should re-register
		if (Registry.apiClient == null || !Registry.apiClient.hasLoggedInUser()) {
			SuLog.infoIf(false, TAG, "*** Registry.apiClient is NULL or user is not logged in. Aborting GCM registration.");
			listener.onStop();
		} else if (hasSendersChanged(context)) {
			SuLog.infoIf(false, TAG, "*** Sender list has been updated.");
			unregisterFirst(context, listener);
		} else {
			reRegisterInBackground(context, listener);
		}
	}

	/**
	 * onResult continues whatever request.isCompleted() reports. The local flag and token are
	 * cleared even if the server unregistration did not complete.
	 */
	private static void reRegisterInBackground(final Context context, final TwoStepListener listener) {
		SuLog.infoIf(false, TAG, "reRegisterInBackground");
		// unregister from ObroTia, then clear the old registrationId
		Registry.apiClient.unregisterDevice(new SuRequestObserverAndroid<SuDataModelSuccess>() {
			@Override
			public void onResult(ApiRequest request, final SuDataModelSuccess data) {
				// The "deviceId" flag must be reset before registerInBackground. Otherwise
				// registerDeviceIfNeeded would skip sending the new token to ObroTia.
				SuLog.infoIf(false, TAG, "*** onResult[unregisterPushNotificationDevice]: "+ request.isCompleted());
				// set isDeviceRegistered to false
				resetDeviceRegistration(context);
				// remove appVersion, osVersion and old registrationId
				clearRegistrationToken(context);

				// obtain a new registrationId and register with ObroTia again
				registerInBackground(context, listener);
			}
		}, getRegistrationId(context));
	}

	/**
	 * Obtains a new registrationId from GCM
	 */
	private static void registerInBackground(final Context context, final TwoStepListener listener) {
		SuLog.infoIf(false, TAG, "registerInBackground");
		// Fetch and set registrationId in preferences.
		new AsyncTask<Void, Void, String>() {

			// getToken blocks on network I/O, so it runs from doInBackground. An IOException
			// becomes null, which handleRegistrationId treats as failure.
			private String fetchRegistrationId(final Void... params) {
				try {
					final InstanceID instanceID = InstanceID.getInstance(context);
					// This sender string must equal getSenderId(), because hasSendersChanged
					// compares the stored list against getSenderId().
					return instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
				} catch (IOException ex) {
					Log.w(TAG, "registerInBackground Exception: "+ ex.getMessage());
					return null;
				}
			}

			@Override
			protected String doInBackground(final Void... params) {
				return fetchRegistrationId(params);
			}

			// Runs on the main thread through onPostExecute. The sender list is stored only with a
			// non-empty token, so a failed fetch takes the unregisterFirst path again on the next
			// call.
			protected void handleRegistrationId(final String registrationId) {
				// Only whether a token arrived is logged, never the token itself.
				Log.w(TAG, "*** registrationId received: "+ !TextUtils.isEmpty(registrationId));
				if (!TextUtils.isEmpty(registrationId)) {
					// save the current sender list
					storeSendersList(context, getSenderId());
					// save the new registrationId to persistent storage
					storeRegistrationToken(context, registrationId);
					// register this device with ObroTia
					registerDeviceIfNeeded(context, registrationId, listener);
				} else {
					listener.onStop();
				}
			}

			@Override
			protected void onPostExecute(final String id) {
				handleRegistrationId(id);
			}
		}.execute();
	}

	/**
	 * Unregister this device with Google Cloud Messaging
	 */
	public static void unregisterFirst(final Context context, final TwoStepListener listener) {
		// deleteInstanceID drops every token of this instance. On success the full sequence
		// follows: server unregister, clear prefs, new token. On IOException the listener gets
		// onStop and the stored prefs are left as they were.
		SuLog.infoIf(false, TAG, "unregisterFirst");
		new AsyncTask<Void, Void, Boolean>() {

			private Boolean unregisterGcm(final Void... params){
				boolean unregistered;
				try {
					final InstanceID instanceID = InstanceID.getInstance(context);
					instanceID.deleteInstanceID();
					unregistered = true;
				} catch (IOException ex) {
					Log.w(TAG, "Exception unregistering: "+ ex.getMessage());
					unregistered = false;
				}
				return unregistered;
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				return unregisterGcm(params);
			}

			protected void onUnregistered(Boolean unregistered) {
				if (unregistered) {
					GoogleCloudMessagingHelper.reRegisterInBackground(context, listener);
				} else {
					listener.onStop();
				}
			}

			@Override
			protected void onPostExecute(Boolean unregistered) {
				onUnregistered(unregistered);
			}
		}.execute();
	}

	/**
	 * Registers this device with ObroTia
	 */
	private static void registerDeviceIfNeeded(final Context context, final String registrationId, final TwoStepListener listener) {
		// The "deviceId" pref holds a boolean. While it is true, the server call is skipped and
		// onStart fires at once.
		SuLog.infoIf(false, TAG, "registerDeviceIfNeeded");
		if (!isDeviceRegistered(context)) {
			SuLog.infoIf(false, TAG, "*** Registering device..");
			// register with su
			Registry.apiClient.registerDevice(new SuRequestObserverResultAndroid<SuDataModelSuccess>() {

				@Override
				public void onFailure(final ApiRequest req, final SuDataModelSuccess data) {
					// The flag stays false on failure, so the next registration attempt calls the
					// server again.
					SuLog.infoIf(false, TAG, "*** onResultFailed[registerPushNotificationDevice]");
					listener.onStop();
				}

				@Override
				public void onSuccess(final ApiRequest req, final SuDataModelSuccess data) {
					SuLog.infoIf(false, TAG, "*** onResultSuccess[registerPushNotificationDevice]");
					// finally, set device registered boolean to true
					storeDeviceRegistration(context, true);

					listener.onStart();
				}
			}, registrationId, VersionUtil.getSdkIntString(), VersionUtil.getVersionName());
		} else {
			SuLog.infoIf(false, TAG, "*** Device already registered.");
			listener.onStart();
		}
	}

	/**
	 * @return Boolean registration id exists
	 */
	public static boolean hasRegistrationId(final Context context) {
		// Only a missing key counts as absent. The shown store path writes only non-empty tokens.
		final SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString("registrationId", null);
		return registrationId != null;
	}

	/**
	 * Check for a change in appVersion or osVersion
	 * @return Boolean for has versionChanged or not
	 */
	public static boolean hasVersionChanged(final Context context) {
		// appVersion is checked first, and osVersion is read only if it matched. A missing key
		// reads as -1. These values must agree with what storeRegistrationToken writes:
		// getVersionCode() and Build.VERSION.SDK_INT.
		final SharedPreferences prefs = getPreferences(context);
		int registeredVersion = prefs.getInt("appVersion", -1);
		if (registeredVersion != VersionUtil.getVersionCode()) {
			return true;
		}
		registeredVersion = prefs.getInt("osVersion", -1);
		return registeredVersion != VersionUtil.getSdkInt();
	}

	/**
	 * @return Registration ID or empty String
	 */
	public static String getRegistrationId(final Context context) {
		// Never returns null. A missing token yields "".
		final SharedPreferences prefs = getPreferences(context);
		final String registrationId = prefs.getString("registrationId", "");
		if (registrationId.isEmpty()) {
			SuLog.infoIf(false, TAG, "*** Registration not found.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode and osVersion in persistent store.
	 */
	private static void storeRegistrationToken(final Context context, final String registrationId) {
		final SharedPreferences prefs = getPreferences(context);
		final int appVersion = VersionUtil.getVersionCode();
		SuLog.infoIf(false, TAG, "storeRegistrationToken on appVersion: "+ appVersion);
		// commit() writes all three keys in one synchronous batch, so the token is never stored
		// without the versions it was fetched under.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("appVersion", appVersion);
		editor.putInt("osVersion", Build.VERSION.SDK_INT);
		editor.putString("registrationId", registrationId);
		editor.commit();
	}

	/**
	 * Clear the registration ID, appVersion and osVersion
	 */
	public static void clearRegistrationToken(final Context context) {
		// Leaves "senders" and "deviceId" untouched. reRegisterInBackground resets "deviceId"
		// separately.
		final SharedPreferences prefs = getPreferences(context);
		SuLog.infoIf(false, TAG, "clearRegistrationToken");
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("appVersion");
		editor.remove("osVersion");
		editor.remove("registrationId");
		editor.commit();
	}

	/**
	 * Deletes the registration token from the senderId associated with this module's application.
	 */
	public static void deleteRegistrationToken(final Context context) {
		// Deletes only the token for this sender and the "GCM" scope, and blocks on network I/O.
		// The stored registrationId pref is not cleared here, and an IOException is only logged.
		SuLog.infoIf(false, TAG, "deleteRegistrationToken");
		try {
			InstanceID instanceID = InstanceID.getInstance(context);
			instanceID.deleteToken("YOUR_GCM_SENDER_ID", "GCM");
		} catch (IOException ex) {
			SuLog.infoIf(false, TAG, "*** Exception deleting registration token: "+ ex.getMessage());
		}
	}

	/**
	 * @return Application's SharedPreferences
	 */
	private static SharedPreferences getPreferences(final Context context) {
		// All registration state lives in the private "pref.gcm" file: the token, both versions,
		// the senders string and the "deviceId" flag.
		return context.getSharedPreferences("pref.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Check if the device is registered with ObroTia (boolean)
	 */
	private static boolean isDeviceRegistered(final Context context) {
		return getPreferences(context).getBoolean("deviceId", false);
	}

	/**
	 * Clears the device registration flag
	 */
	public static void resetDeviceRegistration(final Context context) {
		storeDeviceRegistration(context, false);
	}

	/**
	 * Store if the device is registered with ObroTia
	 */
	public static void storeDeviceRegistration(final Context context, final boolean isRegistered) {
		final SharedPreferences prefs = getPreferences(context);
		SuLog.infoIf(false, TAG, "storeDeviceRegistration: "+ isRegistered);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("deviceId", isRegistered);
		editor.commit();
	}

	/**
	 * Check if the sender list has changed. (boolean)
	 */
	private static boolean hasSendersChanged(final Context context) {
		// With nothing stored, the default "" differs from the sender id. A first registration
		// therefore goes through unregisterFirst.
		final SharedPreferences prefs = getPreferences(context);
		final String senders = prefs.getString("senders", "");
		return !getSenderId().equals(senders);
	}

	/**
	 * Store the list of authorized senders for a registrationId
	 */
	public static void storeSendersList(final Context context, final String senderList) {
		final SharedPreferences prefs = getPreferences(context);
		SuLog.infoIf(false, TAG, "storeSendersList: "+ senderList);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("senders", senderList);
		editor.commit();
	}

	/**
	 * @return SenderID in String format
	 */
	private static String getSenderId() {
		// Must match the sender string passed to getToken and deleteToken.
		return "YOUR_GCM_SENDER_ID";
	}
}
