/*
 * Opens su_android.db at schema version 2, with one table of per-user preference values and one of
 * global ones.
 */
package com.obrotia.android.app.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrotia.android.app.util.SuLog;

public class UserPrefsDbHelper extends SQLiteOpenHelper {

    private static final String logTag = "b";


    public UserPrefsDbHelper(Context context) {
        super(context, "su_android.db", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_prefs holds one value per user and preference name; global_prefs holds one value
        // per preference name.
        db.execSQL("create table user_prefs"
                + " (userid INTEGER NOT NULL,"
                + " pref TEXT NOT NULL,"
                + " value TEXT NOT NULL,"
                + " PRIMARY KEY (userid, pref))");
        db.execSQL("create table global_prefs"
                + " (pref TEXT NOT NULL,"
                + " value TEXT NOT NULL,"
                + " PRIMARY KEY (pref))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SuLog.debug(logTag,
                "onUpgrade -  oldVersion: " + oldVersion + ", newVersion: " + newVersion
                        + ", which will destroy all old data"
        );
        // Databases below version 2 only gain global_prefs; existing user_prefs rows are kept.
        if (oldVersion < 2) {
            db.execSQL("create table global_prefs"
                    + " (pref TEXT NOT NULL,"
                    + " value TEXT NOT NULL,"
                    + " PRIMARY KEY (pref))");
        }
    }

}
