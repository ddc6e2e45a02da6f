/*
 * Extends ModelUser with data for a profile page: follower count text, checks for likes and
 * following, the first non-null liked item, and an error message taken from the ApiRequest stored
 * by setResult. The accessors that read user return null, zero or false when it is null.
 */
package com.obrotia.android.app.model;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.Util;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Iterator;
import java.util.Map;

/*
 * Model data for a page profile.
 */
public class ModelPageProfile extends ModelUser {

    private ApiRequest result;

    /**
     * Returns the user's display name as the description.
     */
    public String getDescription() {
        if (user != null) {
            return user.getDisplayName();
        }

        return null;
    }

    /**
     * Returns a string with the formatted display count of the profile.
     * 
     * @return A string representation of the count, or null if there is no
     *         user.
     */
    public String getFollowersText() {
        if (user == null) {
            return null;
        }
        return Util.formatCount(user.stumblesCount);
    }

    /**
     * True once the user's following list holds entries.
     */
    public boolean hasFollowing() {
        return user != null && user.following != null && !user.following.isEmpty();
    }

    public boolean hasLikes() {
        return getLikeCount() > 0;
    }

    public int getLikeCount() {
        if (user != null) {
            return user.likesCount;
        }
        return 0;
    }

    /**
     * Walks the user.likes entries in iteration order and skips null values. It returns null when
     * there is no user or no non-null value.
     */
    public UrlModel getFirstImage() {
        if (user != null) {
            Iterator<Map.Entry<Integer, UrlModel>> it = user.likes.entries();
            while (it.hasNext()) {
                Map.Entry<Integer, UrlModel> pair = it.next();
                UrlModel model = pair.getValue();
                if (model != null) {
                    return model;
                }
            }
        }

        return null;
    }

    public boolean isCurrentUser() {
        return ModelCurrentUser.isLoggedInUser(getUserId());
    }

    public void setResult(ApiRequest result) {
        this.result = result;
    }

    /**
     * The trim check also rejects a message made only of whitespace, e.g. "  " falls back to the
     * unexpected-error string.
     */
    public String getErrorMessage() {
        String message = null;
        if (result != null && result.error != null && result.error.message != null
                && result.error.message.trim().length() > 0) {
            message = result.error.message;
        }
        if (message == null) {
            message = SUApp.getInstance().getString(R.string.unexpected_error);
        }

        return message;
    }
}
