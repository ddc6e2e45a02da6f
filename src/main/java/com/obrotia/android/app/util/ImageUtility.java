package com.obrotia.android.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers.
 */
public class ImageUtility {

    private static final int BLUR_RADIUS = 12;

    /**
     * Decodes the image file at the path; null when it is no image.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Downloads and decodes the image at the address; null when it cannot be had.
     */
    public static Bitmap loadBitmapFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Crops the bitmap to width by height around its centre (no larger than the bitmap).
     */
    public static Bitmap cropTo(Bitmap source, int width, int height) {
        width = Math.min(width, source.getWidth());
        height = Math.min(height, source.getHeight());
        int x = (source.getWidth() - width) / 2;
        int y = (source.getHeight() - height) / 2;
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /**
     * Returns the bitmap shrunk by the given factor: 1 keeps its size, 2 halves each side.
     */
    public static Bitmap scaleBitmap(Bitmap source, int factor) {
        int width = Math.max(1, source.getWidth() / factor);
        int height = Math.max(1, source.getHeight() / factor);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Returns a blurred copy of the bitmap: a box blur run twice, along the rows and then along
     * the columns.
     */
    public static Bitmap blurBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[width * height];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, BLUR_RADIUS, true);
            boxBlur(buffer, pixels, width, height, BLUR_RADIUS, false);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass from in to out, along rows (horizontal) or columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // the window starts over [0, radius]
            for (int i = 0; i <= radius && i < length; i++) {
                int c = in[index(line, i, width, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (((a / count) << 24) | ((r / count) << 16)
                        | ((g / count) << 8) | (b / count));
                int leaving = i - radius;
                if (leaving >= 0) {
                    int c = in[index(line, leaving, width, horizontal)];
                    a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                    count--;
                }
                int entering = i + radius + 1;
                if (entering < length) {
                    int c = in[index(line, entering, width, horizontal)];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
