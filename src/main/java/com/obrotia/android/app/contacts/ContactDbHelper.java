/*
 * Keeps short lists of recently used contact names in a local SQLite database, in one table for
 * contacts that have a user id and another for those that do not. saveContact and deleteContact
 * pick the table from ModelContact.hasUserId, then act on rows matched by display name. Each save
 * raises that name's query_frequency by one, or inserts the name at 1. getRecentEmails and
 * getRecentStumblers return up to eight names from a table, most frequent first. The shared
 * instance comes from getInstance, which needs SUApp.onCreate to have set the application context.
 */
package com.obrotia.android.app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.SuLog;

import java.util.ArrayList;
import java.util.List;

public class ContactDbHelper extends SQLiteOpenHelper {

    private static final String logTag = "c";



    public static final String DATABASE_NAME = "SuContact.db";
    public static final String TABLE_NAME = "recent_contact";
    public static final String TABLE_RECENT_EMAIL = "recent_email";
    public static final String TABLE_RECENT_STUMBLER = "recent_stumblers";
    /**
     * Databases created at an older version go through onUpgrade, which removes TABLE_NAME; this
     * class never creates TABLE_NAME.
     */
    public static final int DATABASE_VERSION = 2;

    private static ContactDbHelper instance;

    /**
     * Ensure just one instance of ContactDbHelper is used.
     *
     * @return One instance of ContactDbHelper
     */
    public synchronized static ContactDbHelper getInstance() {
        // The method is synchronized, so concurrent first calls create only one helper.
        if (null == instance) {
            instance = new ContactDbHelper(SUApp.getAppContext());
        }
        return instance;
    }


    public ContactDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Invokes createTable method
     *
     * @param database SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        SuLog.infoIf(false,
                logTag, "onCreate"
        );

        // createTable uses CREATE TABLE IF NOT EXISTS, so onCreate can also run over existing
        // tables, which onUpgrade and resetRecentContacts rely on.
        createTable(database, TABLE_RECENT_EMAIL);
        createTable(database, TABLE_RECENT_STUMBLER);
    }


    /**
     * Drops the old recent contact table when upgrading from version 0 or 1,
     * then creates the recent tables if they don't exist.
     *
     * @param database   the database to upgrade
     * @param oldVersion the previous database version
     * @param newVersion the new database version to migrate to
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        SuLog.infoIf(!true,
                logTag,
                "onUpgrade - oldVersion: " + oldVersion + ", " +
                        "newVersion: " + newVersion
        );

        // note that no 'break;' statements is intentional
        switch (oldVersion) {
            // initial schema
            case 0:
            // Example: oldVersion 1 drops recent_contact, falls into default, and then onCreate
            // below adds both recent tables; any other old version only runs onCreate.
            case 1:
                dropTable(database, TABLE_NAME);
            default:
                break;

        }

        onCreate(database);
    }



    /*
     * if given string not null or empty
     * create tableName if table doesn't exist
     */
    private void createTable(SQLiteDatabase database, String tableName) {
        // Table names are concatenated into the SQL because SQLite cannot bind identifiers, so
        // only the class constants are passed in.
        if(TextUtils.isEmpty(tableName)) {
            return;
        }
        SuLog.infoIf(!true, logTag, "createTable: " + tableName);
        try {
            // display_name has no unique constraint; saveContactToTable keeps one row per name by
            // querying before inserting.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + ""
                    + " ( display_name TEXT NOT NULL, query_frequency INTEGER);");
        } catch (SQLException e) {
            // Failures are logged and swallowed, so callers carry on even if the table was not
            // created.
            Log.w(logTag,"SQLException creating table: " + tableName + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * if given string not null or empty
     * drop tableName if table exists
     */
    private void dropTable(SQLiteDatabase database, String tableName) {
        if(TextUtils.isEmpty(tableName)) {
            return;
        }
        SuLog.infoIf(!true, logTag, "dropTable: " + tableName);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            Log.w(logTag,"SQLException dropping table: " + tableName + " | " + e.getMessage());
            e.printStackTrace();
        }
    }





    /**
     *	Saves contact to appropriate table
     *	@param contact ModelContact to save
     */
    public void saveContact(ModelContact contact){

        // Contacts without a display name are ignored because rows are matched on that name.
        if(null == contact || TextUtils.isEmpty(contact.getDisplayName())) {
            return;
        }

        if(contact.hasUserId()){
            saveContactToTable(TABLE_RECENT_STUMBLER, contact);
        }
        else {
            saveContactToTable(TABLE_RECENT_EMAIL, contact);
        }
    }

    private void saveContactToTable(String tableName, ModelContact contact){

        SuLog.infoIf(!true, logTag,
                "saveContact - tableName: " + tableName + ", displayName: " + contact.getDisplayName()
        );

        boolean isAlreadyInDatabase = false;

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Looks up the current count for this exact display name.
            Cursor cursor = db.query(
                    tableName,
                    new String[]{"query_frequency"},
                    "display_name = ?",
                    new String[]{contact.getDisplayName()},
                    null,
                    null,
                    null
            );
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Example: a stored count of 3 is written back as 4.
                    updateFrequency(db, tableName, contact, cursor.getInt(0)+1);
                    isAlreadyInDatabase = true;
                }
                cursor.close();
            }

            // A missing row or a null cursor leads to inserting the name with count 1.
            if(!isAlreadyInDatabase) {
                insertContact(db, tableName, contact);
            }
        }
        catch (SQLiteException e) {
            Log.w(logTag,"SQLiteException getting writable database to process save contact. ", e);
            e.printStackTrace();
        }

    }

    private void insertContact(SQLiteDatabase db, String tableName, ModelContact contact){

        SuLog.infoIf(false, logTag, "insertDatabaseEntry: " + contact.getDisplayName());

        ContentValues insertValues = new ContentValues();
        insertValues.put("display_name", contact.getDisplayName());
        insertValues.put("query_frequency", 1);

        // insert function returns the insertion rowId if successful and -1 if not:
        if (db.insert(tableName, null, insertValues) > -1) {
            SuLog.infoIf(false, logTag,"*** Inserted.");
        } else {
            SuLog.infoIf(false, logTag,"*** Insertion error!");
        }
    }

    private void updateFrequency(SQLiteDatabase db, String tableName, ModelContact contact, int frequency) {
        SuLog.infoIf(!true, logTag,
                "updateFrequency - displayName: " + contact.getDisplayName() + ", frequency: " + frequency
        );

        ContentValues updateValues = new ContentValues();
        updateValues.put("query_frequency", frequency);

        // Updates every row with this display name, so any duplicate rows would all receive the
        // new count.
        int updatedCount = db.update(tableName,
                updateValues,
                "display_name = ?",
                new String[] {contact.getDisplayName()}
        );

        SuLog.infoIf(!true, logTag, "*** updatedCount: " + updatedCount);

    }

    /**
    *	Delete contact from appropriate table
    *	@param contact ModelContact to delete
    */
    public void deleteContact(ModelContact contact){

        if(null == contact || TextUtils.isEmpty(contact.getDisplayName())) {
            return;
        }

        if(contact.hasUserId()){
            deleteContactFromTable(TABLE_RECENT_STUMBLER, contact);
        }
        else {
            deleteContactFromTable(TABLE_RECENT_EMAIL, contact);
        }
    }

    private void deleteContactFromTable(String tableName, ModelContact contact){

        SuLog.infoIf(!true, logTag,
                "deleteContact - tableName: " + tableName + ", displayName: " + contact.getDisplayName()
        );

        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes every row with this display name from the chosen table; zero matches is not
            // an error.
            int deleted = db.delete(tableName, "display_name = ?", new String[] {contact.getDisplayName()});

            SuLog.infoIf(!true, logTag, "*** deleted: " + deleted);
        }
        catch (SQLiteException e){
            Log.w(logTag, "Error deleting contact: " +  e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     *	Gets recent email contact names
     *	@return List<String> containing the display names of recent email contacts
     */
    public List<String> getRecentEmails(){

        return getRecentList(TABLE_RECENT_EMAIL);
    }


    /**
     *	Gets recent stumbler names
     *	@return List<String> containing the display names of recent stumblers
     */
    public List<String> getRecentStumblers(){

        return getRecentList(TABLE_RECENT_STUMBLER);
    }

    private List<String> getRecentList(String tableName){

        List<String> recentList = new ArrayList<String>();

        if(TextUtils.isEmpty(tableName)) {
            return recentList;
        }

        SuLog.infoIf(!true, logTag, "getRecentList: " + tableName);

        try {
            // Opening the database here runs onCreate or onUpgrade first if the file is missing or
            // at an older version.
            SQLiteDatabase db = getWritableDatabase();

            // SELECT * returns columns in table order, so column 0 is display_name. Only the top 8
            // rows by count are kept, and rows with equal counts come back in no defined order.
            Cursor c = db.rawQuery(
                    "SELECT * FROM " + tableName + " ORDER BY query_frequency DESC LIMIT 8",
                    null);

            if (c != null) {
                while (c.moveToNext()) {
                    recentList.add(c.getString(0));
                }

                c.close();
            }
        } catch (SQLiteException e) {
            Log.w(logTag, "SQLiteException getting writable database for recent contacts. ", e);
            e.printStackTrace();
        }

        // After an SQLiteException, the names read so far, possibly none, are returned.
        return recentList;
    }


    /**
    *	Resets recent contacts
    */
    public void resetRecentContacts(){
        SuLog.infoIf(!true, logTag, "resetRecentContactsTable");

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Dropping before onCreate matters, because IF NOT EXISTS would otherwise keep the old
            // rows; afterwards both tables exist and are empty.
            dropTable(db, TABLE_RECENT_EMAIL);
            dropTable(db, TABLE_RECENT_STUMBLER);
            onCreate(db);

        } catch (SQLiteException e) {
            Log.w(logTag, "SQLiteException resetting recents tables: " + e.getMessage());
            e.printStackTrace();
        }

    }

}
