/*
 * Page model for one stumble. Every getter delegates to the current StumbleUrlModel. setUrlModel
 * swaps that model and moves the state from INIT to LOADED or LOADED_NULL, depending on whether
 * the new model holds a URL.
 */
package com.obrotia.android.app.model;

import com.obrotia.api.objects.datamodel.SuUrl;

public class ModelPageStumble extends ModelBase {

    /**
     * Starts as a model built from null, so the getters have an object to call before any
     * setUrlModel.
     */
    private StumbleUrlModel urlModel = new StumbleUrlModel(null);
    private PageStumbleState state = PageStumbleState.INIT;

    /**** getters ****/
    public SuUrl getUrlDetails() {
        return urlModel.getSuUrl();
    }

    public String getUrlString() {
        return urlModel.getUrlString();
    }

    public String getTitle() {
        return urlModel.getTitle();
    }

    public int getLikeCount() {
        return urlModel.getLikeCount();
    }

    public String getImageUrl() {
        return urlModel.getImageUrl();
    }

    public String getCategory() {
        return urlModel.getCategory();
    }

    /**** Setters ****/

    public void setUrlModel(StumbleUrlModel urlModel) {
        // Null is rejected before the field changes, so urlModel and state stay as they were.
        if (urlModel == null)
            throw new IllegalArgumentException("Cannot set a null url model");

        this.urlModel = urlModel;

        if (this.urlModel.hasUrl())
            state = PageStumbleState.LOADED;
        else
            state = PageStumbleState.LOADED_NULL;
    }


    /**
     * Writes the rating field of the SuUrl that the current url model returns.
     */
    public void setRating(int rating) {
        getUrlDetails().rating = rating;
    }

}
