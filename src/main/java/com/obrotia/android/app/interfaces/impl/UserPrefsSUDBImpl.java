package com.obrotia.android.app.interfaces.impl;

import android.database.Cursor;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.callback.RequestTracker;

import java.util.HashMap;

/**
 * User preferences kept in the user_prefs table, with an in-memory cache of the values read or written.
 */
public class UserPrefsSUDBImpl implements RequestTracker {

    private final static String logTag = "UserPrefsSUDBImpl";

    /** Cache */
    private final HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Gets a preference value based on user id and key. Falls back to (and caches) the default value
     * when no row is found or the query fails.
     */
    @Override
    public String getPref(int userid, String pref, String defaultValue) {
        Cursor cursor = null;
        try {
            // The cache is keyed by pref alone, so userid matters only on a miss.
            synchronized (cache) {
                if (cache.containsKey(pref)) {
                    return cache.get(pref);
                }
            }

            cursor = Registry.userPrefsDb.getReadableDatabase().rawQuery(
                    "select value from user_prefs where userid = ? and pref = ?",
                    new String[]{String.valueOf(userid), pref});
            if (cursor.moveToFirst()) {
                String result = cursor.getString(0);
                synchronized (cache) {
                    cache.put(pref, result);
                }
                return result;
            }
        } catch (Exception e) {
            SuLog.logError(logTag, e.getMessage(), e);
        } finally {
            // This runs on every exit path, including the return after a row is found.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    SuLog.logError(logTag, e.getMessage(), e);
                }
            }
        }

        // The default is cached too, even null, so later calls get it whatever default they pass,
        // until clearCachedPref clears the key.
        synchronized (cache) {
            cache.put(pref, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Asynchronously sets a preference to a certain value.
     */
    @Override
    public void setPref(final int userid, final String pref, final String value) {
        try {
            // The cache is set before the write starts, so reads see the new value at once, even
            // if the background insert later fails.
            synchronized (cache) {
                cache.put(pref, value);
            }
            new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Registry.userPrefsDb.getWritableDatabase().execSQL(
                                    "INSERT OR REPLACE INTO user_prefs (userid, pref, value) VALUES (?, ?, ?)",
                                    new String[]{String.valueOf(userid), pref, value});
                        } catch (Exception e) {
                            SuLog.logError(logTag, e.getMessage(), e);
                        }
                    }
                }).start();
        } catch (Exception e) {
            // Only failures to start the thread land here; insert errors are logged inside run.
            SuLog.logWarning(logTag, e.getMessage(), e);
        }
    }

    /**
     * Clears the cache out for the given preference/key.  Setting the key to null will clear all cached preferences.
     */
    @Override
    public void clearCachedPref(String pref) {
        synchronized (cache) {
            if (pref == null) {
                cache.clear();
            } else {
                cache.remove(pref);
            }
        }
    }

    /**
     * Asynchronously reads the PREF_OEM_ID preference so it will be cached for later use.
     */
    @Override
    public void preloadPrefs(final int userid) {
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // With a null default, a missing row caches null for this key.
                    getPref(userid, "PREF_OEM_ID", null);
                }
            }).start();
    }
}
