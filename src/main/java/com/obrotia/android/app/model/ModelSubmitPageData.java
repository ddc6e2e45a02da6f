package com.obrotia.android.app.model;

import android.graphics.Bitmap;

/**
 * Data for a page submission.
 */
public class ModelSubmitPageData extends ModelBase {

    /**
     * Plain public fields with no checks; any of them may be null.
     */
    public Bitmap image;

    public String title;
    
    public String url;
    
}
