/*
 * Debug preference screen built from an XML resource that reacts to each saved change. A domain
 * change reinitializes AndroidPreferences and shows a dialog asking the user to log out and log in
 * again, and the memory switch shows or hides the memory usage display. The change listener is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.obrotia.android.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.AndroidPreferences;

public class DebugSettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_debug);
		preferences = PreferenceManager.getDefaultSharedPreferences(DebugSettingsActivity.this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		setupPreferences();
	}

	private void setupPreferences() { }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are compared against string resources, so the XML keys must match them; the push
		// notification key matches but triggers nothing.
		if (getString(R.string.debug_setting_category_domain).equals(key)) {
			AndroidPreferences.initialize(this);
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setCancelable(true)
					.create();
			dialog.setMessage("Domain changed, please logout the app and then login again " +
					"to let it take effect");
			dialog.show();
		} else if (getString(R.string.debug_setting_category_memory).equals(key)) {
			// Reads the new value; a missing key counts as off.
			boolean isVisible = sharedPreferences.getBoolean(key, false);
			if (isVisible) {
				SUApp.getInstance().showMemoryUsage();
			} else {
				SUApp.getInstance().hideMemoryUsage();
			}
		} else if (getString(R.string.debug_setting_push_notification).equals(key)) {
		}
	}
}
