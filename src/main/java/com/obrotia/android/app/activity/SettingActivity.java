/*
 * Shows the app's preference screen and reacts to values changed while it is open. onCreate loads
 * the preference layout, then registers the activity as a change listener, and onDestroy removes
 * it again. A change to the server domain clears the stored domain and asks the user to log in
 * again. A change to push notifications turns them on or off in the app.
 */
package com.obrotia.android.app.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.AndroidPreferences;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences preferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Listening starts only after the preferences are loaded. onDestroy unregisters the
        // activity so it does not stay a listener after it is gone.
        preferences.registerOnSharedPreferenceChangeListener(this);
        
        setupPreferences();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    private void setupPreferences() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key names the changed preference and is compared against keys read from string
        // resources; a key that matches none of the branches is ignored.
        if (getString(R.string.preference_key_server_domain).equals(key)) {
            // Clear domain information
            AndroidPreferences.clearDomain(this);
            // Prompt user to re-login
            AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK",
                    new DomainChangeOkListener(this)).setCancelable(true).create();
            alertDialog
                    .setMessage("Domain changed, please logout the app and then login again to let it take effect");
            alertDialog.show();
        } else if (getString(R.string.preference_key_push_notification).equals(key)) {
            // Reads the new value, which defaults to false when the key holds no value.
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if (enabled) {
                SUApp.getInstance().enablePushNotifications();
            } else {
                SUApp.getInstance().disablePushNotifications();
            }
        } else if (getString(R.string.preference_key_dump_logs).equals(key)) {
        }
    }
}
