/*
 * Turns a push message Bundle into a system notification and provides calls to cancel shown
 * notifications. displayNotification parses the bundle into a PushNotification, drops it if
 * invalid, caches it, then builds a tap Intent whose target depends on the type. The two
 * conversation types also store the message in NotificationDatabase and stack earlier messages for
 * the same did into an inbox view. Any exception is logged and swallowed, and since notify is the
 * last step nothing is shown on failure.
 */
package com.obrotia.android.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.conversation.ConversationChatActivity;
import com.obrotia.android.app.activity.stumble.DailyDigestActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.activity.view_content.BaseViewContentActivity;
import com.obrotia.android.app.cache.NotificationCache;
import com.obrotia.android.app.b.SharePlatform;
import com.obrotia.android.app.model.PushNotification;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.activity.UserActivityManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Extra keys put on the tap Intent: a true flag and the notification id always, and the type
	 * ordinal for conversation types.
	 */
	public static final String KEY_OPEN_FROM_NOTIFICATION = NotificationHelper.class.getCanonicalName()+".KEY_OPEN_FROM_NOTIFICATION";

	public static final String KEY_NOTIFICATION_TYPE = NotificationHelper.class.getCanonicalName()+".KEY_NOTIFICATION_TYPE";
	public static final String KEY_NOTIFICATION_ID = NotificationHelper.class.getCanonicalName()+".KEY_NOTIFICATION_ID";

	public static void updateActivityCenter() {
		SuLog.infoIf(false, TAG, "updateActivityCenter");
		UserActivityManager.getInstance().requestSnapshotUpdate();
	}

	public static void displayNotification(final Context context, final Bundle bundle) {
		SuLog.infoIf(false, TAG, "displayNotification");
		for (String key : bundle.keySet()) {
			SuLog.infoIf(false, TAG, "*** "+ key +": "+ bundle.get(key));
		}
		try {
			PushNotification notification = new PushNotification(context, bundle);
			// An invalid notification returns before it is cached or stored in the database.
			if (!notification.isValid()) {
				SuLog.infoIf(false, TAG, "*** Not a valid notification");
				return;
			}
			NotificationCache.getInstance().addNotification(notification);

			// This id is both the notify id and the content PendingIntent request code, so a later
			// push resolving to the same id replaces the shown notification and its tap extras.
			final int notificationId = notification.resolveNotificationId();
			SuLog.infoIf(false, TAG, "*** notificationId: "+ notificationId);

			// set the message intent and add extras when clicked
			final Intent intent = new Intent();

			final String title = context.getResources().getString(R.string.notify_su);
			// From Android 8 a notification is shown only on a channel of the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel("push", context.getString(R.string.notification_channel_push), NotificationManager.IMPORTANCE_DEFAULT));
			}
			// Built before the switch because the conversation cases set a count and a style on
			// it.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push");

			// Types other than these four add no class or extras here; only the common extras
			// below are set.
			switch (notification.getType()) {
				case DAILY_DIGEST: {
					intent.setClass(context, StumbleActivity.class);
					// The cast needs getUrlIds to return an ArrayList; any other List throws
					// ClassCastException, which the outer catch logs, and nothing is shown.
					intent.putStringArrayListExtra(DailyDigestActivity.KEY_URL_IDS, (ArrayList) notification.getUrlIds());
					break;
				}
				case FOLLOWING: {
					intent.setClass(context, ProfileActivity.class);
					try {
						// The device id is read as the user id; if it is not numeric, KEY_USER_ID
						// is left out and only the display name is passed.
						intent.putExtra(ProfileActivity.KEY_USER_ID, Integer.parseInt(notification.getDeviceId()));
					} catch (NumberFormatException ex) {
						// ignore
					}
					intent.putExtra(ProfileActivity.KEY_USER_NAME, notification.getDisplayName());
					break;
				}
				case CONVERSATION_INVITE: {
					// The type travels as its enum ordinal, so reordering NotificationType changes
					// what a stored value means.
					intent.putExtra(KEY_NOTIFICATION_TYPE, PushNotification.NotificationType.CONVERSATION_INVITE.ordinal());
					addConversationStyle(context, notification, intent, builder, title);
					break;
				}
				case CONVERSATION_UPDATE: {
					intent.putExtra(KEY_NOTIFICATION_TYPE, PushNotification.NotificationType.CONVERSATION_UPDATE.ordinal());
					addConversationStyle(context, notification, intent, builder, title);
					break;
				}
			}
			SuLog.infoIf(false, TAG, "*** destinationId: "+ notification.getDeviceId());

			// set the extras, flags and set activity to launch
			intent.putExtra(KEY_OPEN_FROM_NOTIFICATION, true);
			intent.putExtra(KEY_NOTIFICATION_ID, notificationId);
			// With SINGLE_TOP, an instance of the target that is already on top of the stack gets
			// this Intent through onNewIntent instead of a new instance being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// FLAG_UPDATE_CURRENT puts this Intent's extras into an existing PendingIntent with
			// the same request code.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Request code 0 and the same flags give every notification the same CLEAR broadcast
			// PendingIntent.
			final PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.obrotia.android.app.notification.action.CLEAR").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);

			SuLog.infoIf(false, TAG, "*** title: "+ title);
			SuLog.infoIf(false, TAG, "*** message: "+ notification.getMessage());

			builder.setAutoCancel(true);
			builder.setContentTitle(title);
			builder.setContentText(notification.getMessage());
			builder.setColor(context.getResources().getColor(R.color.primary_color));
			builder.setContentIntent(pendingIntent);
			builder.setDeleteIntent(deleteIntent);
			builder.setOnlyAlertOnce(true);
			builder.setSmallIcon(R.drawable.ic_notification_small);
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			// Posting with an id already on screen updates that notification, and setOnlyAlertOnce
			// keeps the update from alerting again.
			notificationManager.notify(notificationId, builder.build());
		} catch (SecurityException ex) {
			SuLog.warningIf(false, TAG, "*** SecurityException: "+ ex);
		} catch (Exception ex) {
			SuLog.warningIf(false, TAG, "*** Other Exception: "+ ex);
		}
	}

	/**
	 * Stores the message. If the same did then has more than one stored row, it shows a count and
	 * up to five stored messages as inbox lines. For example, a count of 7 sets the number to 7,
	 * adds five lines and adds a summary for the remaining 2. With a count of 1, the plain title
	 * and text set by the caller are used.
	 */
	private static void addConversationStyle(final Context context, final PushNotification notification, final Intent intent,
											 final NotificationCompat.Builder builder, final String title) {
		// update notification
		NotificationDatabase.getInstance().insertNotification(notification);
		// Counted after the insert, so the new message is included.
		final int count = NotificationDatabase.getInstance().countNotificationsById(notification.getDeviceId());
		SuLog.warningIf(false, TAG, "*** count: "+ count);
		if (count > 1) {
			builder.setNumber(count);
			final NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
			inbox.setBigContentTitle(title);
			final List<PushNotification> notifications = NotificationDatabase.getInstance().getAllNotificationsForId(notification.getDeviceId());
			// Lines follow the order in which the query returns rows, capped at five.
			for (int index = 0; index < notifications.size() && index < 5; index++) {
				inbox.addLine(notifications.get(index).getMessage());
				SuLog.warningIf(false, TAG, "*** *** Adding message: "+ notification.getMessage());
			}
			if (count > 5) {
				final int remainder = count - 5;
				inbox.setSummaryText(context.getResources().getQuantityString(R.plurals.push_notifications_more_messages, remainder, remainder));
			}
			builder.setStyle(inbox);
		}
		intent.setClass(context, ConversationChatActivity.class);
		intent.putExtra(ConversationChatActivity.KEY_CONVERSATION_ID, notification.getDeviceId());
		intent.putExtra(ConversationChatActivity.KEY_DESTINATION_ID, notification.getDeviceId());
		intent.putExtra(BaseViewContentActivity.KEY_VIEW_SOURCE, SharePlatform.VIEW_CONVERSATION.getLabel());
	}

	public static void clearNotifications(final Context context) {
		SuLog.infoIf(false, TAG, "clearNotifications");
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted; the rows in NotificationDatabase stay.
		notificationManager.cancelAll();
	}

	public static void clearNotification(final Context context, final int id) {
		SuLog.infoIf(false, TAG, "clearNotification: "+ id);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
