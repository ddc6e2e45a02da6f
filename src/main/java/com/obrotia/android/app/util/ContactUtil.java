package com.obrotia.android.app.util;

import com.obrotia.android.app.model.ModelContact;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lookups and ordering over lists of contacts.
 */
public class ContactUtil {

    /**
     * Orders by display name, ignoring case; contacts without a name go last.
     */
    public static void sortContacts(List<ModelContact> contacts) {
        Collections.sort(contacts, new Comparator<ModelContact>() {
            @Override
            public int compare(ModelContact lhs, ModelContact rhs) {
                String l = lhs.getDisplayName();
                String r = rhs.getDisplayName();
                if (l == null || r == null) {
                    return (l == null ? 1 : 0) - (r == null ? 1 : 0);
                }
                return l.compareToIgnoreCase(r);
            }
        });
    }

    /**
     * The first contact with the given user id, or null.
     */
    public static ModelContact findByUserId(int userId, List<ModelContact> contacts) {
        for (ModelContact contact : contacts) {
            if (contact.matchesUserId(userId)) {
                return contact;
            }
        }
        return null;
    }

    public static boolean containsUserId(int userId, List<ModelContact> contacts) {
        return findByUserId(userId, contacts) != null;
    }

    /**
     * The first contact whose display name is the given user name, or null.
     */
    public static ModelContact findByUserName(String userName, List<ModelContact> contacts) {
        for (ModelContact contact : contacts) {
            if (contact.matchesDisplayName(userName)) {
                return contact;
            }
        }
        return null;
    }

    public static boolean containsUserName(String userName, List<ModelContact> contacts) {
        return findByUserName(userName, contacts) != null;
    }
}
