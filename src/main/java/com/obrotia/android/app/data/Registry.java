/*
 * Holds app-wide static references to the API client, its config, shared preferences and the user
 * preferences database, plus one shared lock object.
 */
package com.obrotia.android.app.data;

import android.content.SharedPreferences;

import com.obrotia.android.api.SuApiRequest;
import com.obrotia.android.app.contacts.UserPrefsDbHelper;
import com.obrotia.api.callback.ApiClientConfig;

public class Registry {
	public static SuApiRequest apiClient;
    public static ApiClientConfig apiClientConfig;
	public static SharedPreferences preferences;
	public static UserPrefsDbHelper userPrefsDb;

	public static Object lock = new Object();
}
