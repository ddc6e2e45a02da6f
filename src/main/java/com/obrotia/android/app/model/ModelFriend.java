package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuUserEntry;

/**
 * A stumbler found by find-friends: the user, with the name, e-mail and source they were found
 * under.
 */
public class ModelFriend extends ModelUser {

    private final SuUserEntry entry;

    public ModelFriend(SuUserEntry entry) {
        super(entry.user);
        this.entry = entry;
    }

    /**
     * The user's full name, else their user name.
     */
    public String getName() {
        if (user != null && !TextUtils.isEmpty(user.displayName)) {
            return user.displayName;
        }
        return getUsername();
    }

    /**
     * What a follow request is made from.
     */
    public SuUserEntry toFriendData() {
        return entry;
    }
}
