/*
 * Wraps an SuList page for display and returns placeholder or null values according to its state.
 * A null page means loading, a ModelMarker page means a load error, and a RequestStatusMarker page
 * has no title. The follower and page count texts return null in all three of these states. Counts
 * are formatted with Util.formatCount and joined to a singular or plural label read from the app's
 * string resources.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.Util;
import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuUser;

/*
 * The Model data for a SUPageList.
 */
public class ModelPageList extends ModelBase {

    private SuList page;

    public ModelPageList() {
    }

    public ModelPageList(SuList page) {
        this.page = page;
    }

    public void setPage(SuList page) {
        this.page = page;
    }

    public SuList getPage() {
        return page;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(getUrl());
    }

    /**
     * The list id serves as the URL; hasUrl is true only when that id is non-empty.
     */
    public String getUrl() {

        if (page == null) {
            return null;
        }
        return page.id;
    }

    public String getTitle() {
        if (page == null) {
            return SUApp.getInstance().getString(R.string.loading);
        }

        // The marker checks run after the null check: an error marker gives the loading-error
        // string, while a status marker gives null.
        if (page instanceof ModelMarker) {
            return SUApp.getInstance().getString(R.string.loading_error);
        }

        if (page instanceof RequestStatusMarker) {
            return null;
        }
        return page.name;
    }

    public String getFollowerText() {
        if (page == null || page instanceof ModelMarker || page instanceof RequestStatusMarker) {
            return null;
        }
        String label;
        // Only a count of exactly 1 takes the singular label. 0 and every other count take the
        // plural, e.g. 0 gives the formatted 0 followed by the plural label.
        if (page.followerCount == 1) {
            label = SUApp.getInstance().getString(R.string.follower);
        } else {
            label = SUApp.getInstance().getString(R.string.followers);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(Util.formatCount(page.followerCount));
        builder.append(" ");
        builder.append(label);
        return builder.toString();
    }

    public String getPageCountText() {
        if (page == null || page instanceof ModelMarker || page instanceof RequestStatusMarker) {
            return null;
        }
        String label;
        if (page.itemCount == 1) {
            label = SUApp.getInstance().getString(R.string.page);
        } else {
            label = SUApp.getInstance().getString(R.string.pages);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(Util.formatCount(page.itemCount));
        builder.append(" ");
        builder.append(label);
        return builder.toString();
    }

    public int getPageCount() {
        if (page == null) {
            return 0;
        }
        return page.itemCount;
    }

    public String getCoverUrl() {
        if (page == null) {
            return null;
        }
        return page.thumbnail;
    }

    public SuUser getOwner() {

        if (page == null) {
            return null;
        }

        return page.owner;
    }

    public String getOwnerPictureUrl() {
        if (page == null || page.owner == null) {
            return null;
        }

        return page.owner.pictureSmall;

    }

    public String getDescription() {
        return page == null ? null : page.description;

    }

    /**
     * Uses the request's error message when it is non-empty; otherwise, including for a null
     * request, it falls back to the generic unexpected-error string.
     */
    public String getErrorMessage(ApiRequest request) {
        String message = null;
        if (request != null && request.error != null && !TextUtils.isEmpty(request.error.message)) {
            message = request.error.message;
        }
        if (message == null) {
            message = SUApp.getInstance().getString(R.string.unexpected_error);
        }
        return message;
    }

}
