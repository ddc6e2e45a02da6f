/*
 * Reports an image request's outcome: nothing found, the API request's response, or the loaded
 * bitmap.
 */
package com.obrotia.android.app.interfaces;

import android.graphics.Bitmap;

import com.obrotia.api.ApiRequest;

public interface ImageCallback {
    void onEmpty();
    void onResponse(ApiRequest request);
    void onImageLoaded(Bitmap result);
}
