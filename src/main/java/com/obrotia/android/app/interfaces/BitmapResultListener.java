/*
 * Receives a loaded bitmap together with its URI, so one listener can serve several requests;
 * NO_OP ignores every result.
 */
package com.obrotia.android.app.interfaces;

import android.graphics.Bitmap;

public interface BitmapResultListener {
    public void onBitmapLoaded(String uri, Bitmap bitmap);

    public static BitmapResultListener NO_OP = new BitmapResultListener() {
        @Override
        public void onBitmapLoaded(String uri, Bitmap bitmap) {
        }
    };
}
