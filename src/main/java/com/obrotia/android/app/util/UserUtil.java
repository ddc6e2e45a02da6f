/*
 * Linear scan that returns true at the first user with a matching id; an empty list gives false.
 */
package com.obrotia.android.app.util;

import com.obrotia.api.objects.datamodel.SuUser;

import java.util.List;

public class UserUtil {

    public static boolean containsUserId(int userId, final List<SuUser> suUserList) {
        boolean result = false;
        for (SuUser user : suUserList) {
            if (userId == user.userId) {
                return true;
            }
        }
        return result;
    }
}
