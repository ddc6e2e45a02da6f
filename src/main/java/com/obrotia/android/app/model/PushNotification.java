/*
 * Builds a notification model from either a received push bundle or a stored database row, decides
 * whether it should be shown, and produces its stored values and message text. The bundle
 * constructor reads the account and device ids, the required "su" JSON, the localization key and
 * arguments, and an optional daily-digest payload. Each step sets the type through setTypeFromKey
 * before buildMessage formats text for that type. isValid then filters by type, recipient, cache,
 * display name and digest settings, and resolveNotificationId assigns the id that toContentValues
 * stores.
 */
package com.obrotia.android.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.cache.NotificationCache;
import com.obrotia.android.app.notification.NotificationId;
import com.obrotia.android.app.util.SuLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification {
  private static final String TAG = "f";

  public enum NotificationType {
    CONVERSATION_INVITE("pn.conv.invite"),
    CONVERSATION_UPDATE("pn.conv.update"),
    DAILY_DIGEST("pn.digest"),
    FOLLOWING("pn.following"),
    UNKNOWN("unknown");

    private String key;

    NotificationType(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }

  /**
   * Stays -1 until resolveNotificationId or the cursor constructor sets it.
   */
  private int notificationId = -1;
  private String accountId;
  private String deviceId;
  private String subjectId;
  private String timestamp;
  /**
   * Stays -1 when "su" is missing. isRecipientValid treats -1 as matching any user.
   */
  private int recipientId = -1;
  private String notificationKey; // pn.conv.invite
  private String displayName;
  private String message;
  private List<String> urlIds = new ArrayList<>();
  private NotificationType type = NotificationType.UNKNOWN;

  /**
   * Use this constructor to create a new model from a received push message bundle.
   */
  public PushNotification(Context context, Bundle data) {
    accountId = data.getString("aid");
    deviceId = data.getString("did");
    // Without "su" the constructor stops with notificationKey unset, so isValid rejects the model.
    if (!data.containsKey("su")) {
      return; // required
    }
    try {
      String obroTia = (String) data.get("su");
      JSONObject object = new JSONObject(obroTia);
      subjectId = object.getString("id");
      timestamp = object.getString("ts");
      // getString and getInt throw when a key is missing or has the wrong kind. A payload lacking
      // "rid" keeps the values already read but returns before notificationKey is set.
      recipientId = object.getInt("rid");
    } catch (JSONException e) {
      return; // improperly formatted data
    }
    if (data.containsKey("loc-key")) {
      notificationKey = data.getString("loc-key");
      if (!TextUtils.isEmpty(notificationKey)) {
        // The type must be set before buildMessage, because buildMessage picks its string resource
        // by type. An unrecognized key gives UNKNOWN and leaves message null.
        setTypeFromKey(notificationKey);

        String args = data.getString("loc-args");
        if (!TextUtils.isEmpty(args)) {
          try {
            JSONArray argsArray = new JSONArray(args);
            if (argsArray != null) {
              int count = argsArray.length();
              // With two or more arguments the first is the display name and the second the title,
              // so ["N","T"] gives displayName "N" and the invite text filled with N and T. A
              // single argument uses an empty title, extra elements are ignored, and an empty
              // array sets nothing.
              if (count > 1) {
                displayName = argsArray.getString(0);
                buildMessage(context, displayName, argsArray.getString(1));
              } else if (count > 0) {
                displayName = argsArray.getString(0);
                buildMessage(context, displayName, "");
              }
            }
          } catch (JSONException e) {
            SuLog.warningIf(false/* allowed */, TAG, "*** Unable to parse arguments array: "
                + e.getMessage());
          }
        }
      }
    }

    // daily digests
    String customData = (String) data.get("data");
    if (!TextUtils.isEmpty(customData)) {
      try {
        JSONObject dataJson = new JSONObject(customData);
        if (dataJson != null) {
          // getJSONObject throws when "digest" is missing, so the catch ends parsing and the type
          // set from loc-key stays. When the digest is present, it runs after that block and
          // overrides that type.
          JSONObject digest = dataJson.getJSONObject("digest");
          if (digest != null) {
            notificationKey = NotificationType.DAILY_DIGEST.getKey();
            setTypeFromKey(notificationKey);

            JSONArray array = digest.getJSONArray("urls");
            if (array != null) {
              for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);
                String urlId = json.getString("id");
                // Entries with an empty id are skipped. A missing "id" throws and ends the loop,
                // and ids already added are kept.
                if (!TextUtils.isEmpty(urlId)) {
                  urlIds.add(urlId);
                }
              }
            }
            String title = data.getString("body");
            // The digest text is the bundle's "body" used as it is. buildMessage turns a null body
            // into "".
            buildMessage(context, /* displayName */null, title);
          }
        }
      } catch (JSONException e) {
        SuLog.infoIf(false/* allowed */, TAG, "JSONException: " + e.getMessage());
      }
    }
  }

  /**
   * Use this constructor when creating a model from database cursor.
   */
  public PushNotification(Cursor cursor) {
    // getColumnIndexOrThrow throws when a column is absent, so the cursor must include nid, aid,
    // did and message, the same columns toContentValues writes.
    notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("nid"));
    accountId = cursor.getString(cursor.getColumnIndexOrThrow("aid"));
    deviceId = cursor.getString(cursor.getColumnIndexOrThrow("did"));
    message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
  }

  public String getSubjectId() {
    return subjectId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getMessage() {
    return message == null ? "" : message;
  }

  public String getDisplayName() {
    return displayName;
  }

  public List<String> getUrlIds() {
    return urlIds;
  }

  public PushNotification.NotificationType getType() {
    return type;
  }

  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    values.put("nid", notificationId);
    values.put("aid", accountId);
    values.put("did", deviceId);
    values.put("message", message);
    return values;
  }

  /**
   * Rejects only when a recipient id is present and it differs from the logged-in user id.
   */
  public boolean isRecipientValid() {
    if (recipientId > -1
        && ModelCurrentUser.getInstance().getLoggedUserId() != recipientId) {
      SuLog.infoIf(false/* allowed */, TAG, "*** mLogged user["
          + ModelCurrentUser.getInstance().getLoggedUserId()
          + "] does not match mRecipientId[" + recipientId + "]");
      return false;
    }
    return true;
  }

  /**
   * The checks run in order and stop at the first failure. A daily digest needs no display name,
   * but it must be enabled and carry at least one url id.
   */
  public boolean isValid() {
    if (TextUtils.isEmpty(notificationKey) || type == NotificationType.UNKNOWN) {
      SuLog.infoIf(false/* allowed */, TAG, "*** Invalid notificationKey: " 
          + notificationKey);
      return false;
    }
    // Check whether or not the notification is intended for the current user.
    if (!isRecipientValid()) {
      SuLog.infoIf(false/* allowed */, TAG, "*** Not intended recipient.");
      return false;
    }
    // Check whether or not the notification is already shown in the system panel.
    if (NotificationCache.containsNotification(this)) {
      SuLog.infoIf(false/* allowed */, TAG, "*** Notification already displayed.");
      return false;
    }
    // Check whether or not the display name is available.
    if (TextUtils.isEmpty(displayName) && type != NotificationType.DAILY_DIGEST) {
      SuLog.infoIf(false/* allowed */, TAG, "*** mDisplayName is missing!");
      return false;
    }
    // Check if Digest is allowed
    if (type == NotificationType.DAILY_DIGEST && !LeanPlumABTestVariable.dailyDigestEnabled) {
      SuLog.infoIf(false/* allowed */, TAG, "*** DAILY_DIGEST is not enabled!");
      return false;
    }
    // Check if urlIds is not empty
    if (type == NotificationType.DAILY_DIGEST && urlIds.isEmpty()) {
      SuLog.infoIf(false/* allowed */, TAG, "*** DAILY_DIGEST cannot have empty urlIds!");
      return false;
    }

    return true;
  }

  /**
   * Resolves the notification identifier: conversation invitations and replies get the identifier
   * kept for their "did" value, follower notifications get a new identifier each time.
   */
  public int resolveNotificationId() {
    // Any other type leaves notificationId unchanged, so a digest built from a bundle returns -1.
    switch (type) {
    case CONVERSATION_INVITE:
    case CONVERSATION_UPDATE:
      notificationId = NotificationId.getIdFor(deviceId);
      break;
    case FOLLOWING:
      notificationId = NotificationId.nextId();
      break;
    default:
      break;
    }
    return notificationId;
  }

  /**
   * Matching is exact and case-sensitive, so any other key maps to UNKNOWN.
   */
  private void setTypeFromKey(String key) {
    if (key.equals(NotificationType.CONVERSATION_INVITE.getKey())) {
      type = NotificationType.CONVERSATION_INVITE;
    } else if (key.equals(NotificationType.CONVERSATION_UPDATE.getKey())) {
      type = NotificationType.CONVERSATION_UPDATE;
    } else if (key.equals(NotificationType.FOLLOWING.getKey())) {
      type = NotificationType.FOLLOWING;
    } else if (key.equals(NotificationType.DAILY_DIGEST.getKey())) {
      type = NotificationType.DAILY_DIGEST;
    } else {
      type = NotificationType.UNKNOWN;
    }
  }

  /**
   * A null display name or title becomes "" so that neither prints as null in the formatted text.
   * Following messages use only the display name, digests use the title alone, and UNKNOWN leaves
   * message unchanged.
   */
  private void buildMessage(Context context, String displayName, String title) {
    if (displayName == null) {
      displayName = "";
    }
    if (title == null) {
      title = "";
    }
    switch (type) {
    case CONVERSATION_INVITE:
      message = context.getString(R.string.push_notifications_conversation_invite, displayName,
          title);
      break;
    case CONVERSATION_UPDATE:
      message = context.getString(R.string.push_notifications_conversation_reply, displayName,
          title);
      break;
    case FOLLOWING:
      message = context.getString(R.string.push_notifications_follower_received, displayName);
      break;
    case DAILY_DIGEST:
      message = title;
      break;
    default:
      break;
    }
  }
}
