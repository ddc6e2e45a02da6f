/*
 * Wraps an SuUser with null-safe getters and keeps a separate int userId that can be set on its
 * own. getUserId returns that stored field when the user is missing or has no positive id. The
 * display getters share the same states as the other models: a null user means loading, a
 * ModelMarker user means a load error, and a RequestStatusMarker user gives null.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.api.Util;
import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.SuUser;

public class ModelUser extends ModelBase {

    protected SuUser user;

    /**
     * The default of 0 is treated by hasId as having no id.
     */
    protected int userId = 0;

    public ModelUser() {
    }

    public ModelUser(SuUser user) {
        this.user = user;
    }

    /**
     * @return True if the given user is not null and has a positive id.
     */
    public static boolean isValidUser(SuUser user) {
        return user != null && isPositiveId(user.userId);
    }

    public boolean hasUser() {
        return user != null;
    }

    public SuUser getUser() {
        return user;
    }

    /**
     * Copies the user's id into userId when it is -1 or above, so an id of 0 also overwrites a
     * stored id; a null user leaves userId unchanged.
     */
    public void setUser(SuUser user) {
        this.user = user;

        if (this.user != null && this.user.userId > -1) {
            this.userId = this.user.userId;
        }
    }

    public boolean hasId() {
        return isPositiveId(getUserId());
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * E.g. a user with id 0 and a stored userId of 7 gives 7, while a user with id 12 gives 12
     * whatever the stored field holds.
     */
    public int getUserId() {

        if (user != null && user.userId > 0) {
            return user.userId;
        }

        return userId;
    }

    public String getUsername() {
        if (user == null) {
            return SUApp.getInstance().getString(R.string.loading);
        }

        if (user instanceof ModelMarker) {
            return SUApp.getInstance().getString(R.string.loading_error);
        }

        if (user instanceof RequestStatusMarker) {
            return null;
        }

        return user.username;
    }

    /**
     * Reads the displayName field directly, while getProfileText calls user.getDisplayName(); both
     * return an empty string rather than null.
     */
    public String getDisplayName() {
        if (user != null) {
            String text = user.displayName;
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }

        return "";
    }

    public String getProfileText() {
        if (user != null) {
            String text = user.getDisplayName();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }

        return "";
    }

    /**
     * Returns a string with the formatted display count of the liked urls.
     * 
     * @return A string representation of the likes or followers count.
     */
    public String getLikesText(boolean forFollowers) {
        if (user == null || user instanceof ModelMarker || user instanceof RequestStatusMarker) {
            return null;
        }

        // With forFollowers true the method returns null here. With false it formats likesCount,
        // e.g. 1 gives the formatted 1 followed by the singular like label.
        if (forFollowers) {
            return null;
        }

        if (forFollowers) {
            String label;
            if (user.likesCount == 1) {
                label = SUApp.getInstance().getString(R.string.follower);
            } else {
                label = SUApp.getInstance().getString(R.string.followers);
            }

            StringBuilder builder = new StringBuilder();
            builder.append(Util.formatCount(user.followersCount));
            builder.append(" ");
            builder.append(label);
            return builder.toString();
        } else {
            String label;
            if (user.likesCount == 1) {
                label = SUApp.getInstance().getString(R.string.like);
            } else {
                label = SUApp.getInstance().getString(R.string.likes);
            }

            StringBuilder builder = new StringBuilder();
            builder.append(Util.formatCount(user.likesCount));
            builder.append(" ");
            builder.append(label);
            return builder.toString();
        }

    }

    public String getAvatarUrl() {
        if (user == null || user instanceof ModelMarker || user instanceof RequestStatusMarker) {
            return null;
        }

        return user.pictureLarge;
    }

    /**
     * Unlike getAvatarUrl, this does not exclude marker users; it returns pictureLarge for any
     * non-null user.
     */
    public String getPhotoUrl() {
        if (user != null) {
            return user.pictureLarge;
        }
        return null;
    }

    /**
     * 0 and negative ids are both invalid.
     */
    public static boolean isPositiveId(int id) {
        return id > 0;
    }
}
