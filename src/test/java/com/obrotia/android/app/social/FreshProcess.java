package com.obrotia.android.app.social;

import com.obrotia.android.app.cache.ConversationCache;
import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.android.app.contacts.ContactDbHelper;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.notification.NotificationDatabase;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.activity.UserActivityManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test starts a new
 * application. The app's per-process singletons that the social screens use are dropped here, so
 * each test starts as a freshly started app would (the singletons bound to the old application's
 * context included).
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void reset() throws Exception {
        UserActivityManager.instances.clear();
        ModelCurrentUser.clearInstance();
        for (Class<?> c : new Class<?>[] {ContactManager.class, ContactDbHelper.class, SuParticipantsCache.class,
                ConversationCache.class, NotificationDatabase.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
