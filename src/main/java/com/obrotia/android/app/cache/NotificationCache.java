package com.obrotia.android.app.cache;

import com.obrotia.android.app.model.PushNotification;

import java.util.HashSet;
import java.util.Set;

/**
 * Push notifications already shown on this device, by type and subject id, so a message
 * delivered twice is shown once. Cleared at sign-out.
 */
public class NotificationCache {

    private static NotificationCache instance;

    private final Set<String> shown = new HashSet<String>();

    public static synchronized NotificationCache getInstance() {
        if (instance == null) {
            instance = new NotificationCache();
        }
        return instance;
    }

    /**
     * True when a notification of the same type about the same subject was already shown.
     */
    public static boolean containsNotification(PushNotification notification) {
        return getInstance().contains(notification);
    }

    public synchronized boolean contains(PushNotification notification) {
        return notification != null && shown.contains(keyOf(notification));
    }

    public synchronized void addNotification(PushNotification notification) {
        if (notification != null) {
            shown.add(keyOf(notification));
        }
    }

    public synchronized void clear() {
        shown.clear();
    }

    private static String keyOf(PushNotification notification) {
        return notification.getType().getKey() + ":" + notification.getSubjectId();
    }
}
