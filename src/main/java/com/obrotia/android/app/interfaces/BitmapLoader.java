/*
 * Loads a bitmap for a URI and takes a listener for the result.
 */
package com.obrotia.android.app.interfaces;

import android.graphics.Bitmap;

public interface BitmapLoader {
    public Bitmap loadBitmap(String uri, BitmapResultListener listener);
}
