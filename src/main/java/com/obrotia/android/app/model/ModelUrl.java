package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.util.UrlUtil;
import com.obrotia.api.Util;
import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Locale;

/**
 * Wraps a UrlModel item.
 */
public class ModelUrl extends ModelBase {

    /**
     * Resolved once when the class loads, so it keeps the text of that moment and needs SUApp to
     * exist already.
     */
    private static String nointerestText = SUApp.getInstance().getString(R.string.model_url_nointerest);

    private UrlModel item = null;

    /**
     * Wall-clock millis taken by the item constructor; it stays 0 with the no-arg constructor, and
     * setItem never updates it.
     */
    public long createdTime;

    public ModelUrl() {

    }

    /*
     * This object wraps around a UrlModel item.
     */
    public ModelUrl(UrlModel item) {

        this.item = item;

        createdTime = System.currentTimeMillis();
    }

    /**
     * Returns whether this item matches the given item.
     */
    public boolean matchesItem(UrlModel urlModel) {
        if (urlModel == null) {
            return false;
        }
        if (item == null) {
            return false;
        }

        return urlModel.isSameUrl(item);
    }

    public void setItem(UrlModel item) {
        this.item = item;
    }

    public boolean hasLink() {
        if (item == null) {
            return false;
        }

        return !TextUtils.isEmpty(item.urlId);
    }

    public UrlModel getItem() {
        return item;
    }

    public String getLink() {
        if (item == null) {
            return null;
        }

        return item.urlId;
    }

    public String getRawTitle() {
        if (item == null) {
            return null;
        }

        return item.url;
    }

    /**
     * @return The best title for the UrlModel item.
     */
    public String getDisplayTitle() {
        if (item == null) {
            return "";
        }

        String s = "";
        if (!TextUtils.isEmpty(item.title)) {
            s = item.title.trim();
        } else if (!TextUtils.isEmpty(item.url)) {
            s = item.url.trim();
        }

        return s;
    }

    /**
     * Returns the name of the item's first interest, or the no-interest text.
     */
    public String getInterestName() {
        // Falls back on a null item, an empty list or a null first entry; the interests list
        // itself must not be null.
        if (item == null || item.interests.isEmpty() || item.interests.get(0) == null) {
            return nointerestText;
        }
        return item.interests.get(0).name;
    }

    /**
     * Returns an uppercase string to be used to display as the url's label.
     * 
     * @return a String, or an empty string if no label is required.
     */
    public String getUpperCaseLabel() {
        // Marker items get no label. Uppercasing uses the default locale, so the result can differ
        // between device languages.
        if (item == null || item instanceof ErrorMarker || item instanceof ResponseMarker) {
            return "";
        } else {
            return getInterestName().toUpperCase(Locale.getDefault());
        }
    }

    /**
     * Returns the item's wide picture URL, or null if there is no item.
     */
    public String getImageUrl() {
        if (item == null) {
            return null;
        }

        return UrlUtil.getItemUrl(item);
    }

    /**
     * Checked in order: null means still loading, ErrorMarker means not shared, ResponseMarker
     * means not available, anything else shows its title.
     */
    public String getStatusText() {

        if (item == null) {
            return SUApp.getInstance().getString(R.string.loading);
        }

        if (item instanceof ErrorMarker) {
            return SUApp.getInstance().getString(R.string.url_not_shared);
        }

        if (item instanceof ResponseMarker) {
            return SUApp.getInstance().getString(R.string.url_not_available);
        }
        return getDisplayTitle();
    }

    public String getHost() {
        if (item == null) {
            return "";
        }

        return item.getHost();
    }

    public CharSequence getShareCount() {

        // "0" stands in for a missing item so callers always get text.
        if (item == null) {
            return "0";
        }

        return String.valueOf(item.likesCount);
    }

    /**
     * Formatted likes count, or "0" when there is no item.
     */
    public String getShareCountText() {
        if (item != null) {
            return Util.formatCount(item.likesCount);
        }

        return getShareCount().toString();
    }

    public boolean isSponsored() {
        return item != null && item.sponsored;
    }

    public int getRating() {
        // -1 means there is no item.
        return item != null ? item.ratingType : -1;
    }

    /**
     * Ignored without an item. It writes straight into the wrapped UrlModel, so every holder of
     * that object sees the new value.
     */
    public void setRating(int rating) {
        if (item != null) {
            item.ratingType = rating;
        }
    }

    /**
     * Returns the total number of visits to this url item.
     */
    public String getVisitsText() {

        // Gives "0" when there is no item.
        if (item != null) {
            return Util.formatCount(item.views);
        }
        return String.valueOf(0);
    }

}
