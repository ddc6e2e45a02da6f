/*
 * Holds a page's URL, title and thumbnail bitmap for the submit screens.
 */
package com.obrotia.android.app.discovery;

import android.graphics.Bitmap;

public class SubmitPageData {
    public String url;

    public String title;

    public Bitmap thumbnail;
}
