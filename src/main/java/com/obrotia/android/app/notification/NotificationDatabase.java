/*
 * Keeps a local SQLite table of push notifications, one row each, so that several notifications
 * sharing a did value can be counted, listed and removed together. One shared instance is built
 * lazily. Rows go in through PushNotification.toContentValues and come back through the
 * PushNotification cursor constructor, so both must agree on the column names created here.
 */
package com.obrotia.android.app.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.model.PushNotification;
import com.obrotia.android.app.util.SuLog;

import java.util.ArrayList;
import java.util.List;

public class NotificationDatabase extends SQLiteOpenHelper {

	private static final String TAG = NotificationDatabase.class.getSimpleName();

	private static NotificationDatabase instance;

	/**
	 * Synchronized so that concurrent first calls build a single helper, created from
	 * SUApp.getAppContext().
	 */
	public static synchronized NotificationDatabase getInstance() {
		if (instance == null) {
			instance = new NotificationDatabase(SUApp.getAppContext());
		}
		return instance;
	}

	public NotificationDatabase(final Context applicationContext) {
		// Schema version 1; raising it makes existing installs run onUpgrade.
		super(applicationContext, "push_notification.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase database) {
		SuLog.infoIf(false, TAG, "createTable");
		createTable(database);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		SuLog.infoIf(false, TAG, "Database upgrade: "+ oldVersion +" > "+ newVersion);
		// Upgrades keep no data: the table is dropped and rebuilt, so every stored notification is
		// lost.
		database.execSQL("DROP TABLE IF EXISTS push_notification");
		createTable(database);
	}

	private void createTable(final SQLiteDatabase database) {
		final String sql = "CREATE TABLE push_notification " +
				"( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"nid INTEGER NOT NULL," +
				"aid TEXT NOT NULL," +
				"did TEXT NOT NULL," +
				"message TEXT NOT NULL)";
		database.execSQL(sql);
	}

	public void insertNotification(final PushNotification notification) {
		SuLog.infoIf(false, TAG, "insertNotification: "+ notification.getMessage());
		final SQLiteDatabase database = getWritableDatabase();
		// insert returns -1 on failure instead of throwing, and the id is only logged.
		final long insertId = database.insert("push_notification", null, notification.toContentValues());
		SuLog.infoIf(false, TAG, "*** insertId: "+ insertId);
	}

	public void deleteNotificationsById(final String id) {
		SuLog.infoIf(false, TAG, "deleteNotificationsById: "+ id);
		// A null or empty id deletes nothing.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		final SQLiteDatabase database = getWritableDatabase();
		final int deletedItems = database.delete("push_notification", "did = ?", new String[]{ id });
		SuLog.infoIf(false, TAG, "*** deletedCount: "+ deletedItems);
	}

	public int countNotificationsById(final String id) {
		int count = 0;
		final SQLiteDatabase database = getWritableDatabase();
		// Only the did column is fetched because just the row count is used.
		final Cursor cursor = database.query("push_notification",
							new String[]{ "did" },
							"did = ?", new String[]{ id }, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public List<PushNotification> getAllNotificationsForId(final String id) {
		SuLog.infoIf(false, TAG, "getAllNotificationsForId: "+ id);
		final List<PushNotification> notificationList = new ArrayList<PushNotification>();
		final SQLiteDatabase database = getWritableDatabase();
		final Cursor cursor = database.query("push_notification", null,
									"did = ?",
									new String[]{ id }, null, null, null);
		if (cursor != null) {
			// moveToFirst returns false on an empty result, which leaves the list empty.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					notificationList.add(new PushNotification(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return notificationList;
	}

	public void clearNotifications() {
		SuLog.infoIf(false, TAG, "clearNotifications");
		final SQLiteDatabase database = getWritableDatabase();
		// A null where clause deletes every row.
		database.delete("push_notification", null, null);
	}
}
