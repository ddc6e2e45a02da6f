package com.obrotia.android.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Unit conversion and bitmap loading.
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /** Converts density-independent pixels to pixels. */
    public static float toPixels(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Downloads and decodes the image at the url; null when it can't be read. */
    public static Bitmap loadBitmap(String url) {
        try {
            return ImageUtility.loadBitmapFromUrl(url);
        } catch (Exception e) {
            SuLog.logWarning(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** Decodes the image a content uri points at; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            SuLog.logWarning(TAG, e.getMessage(), e);
            return null;
        }
    }
}
