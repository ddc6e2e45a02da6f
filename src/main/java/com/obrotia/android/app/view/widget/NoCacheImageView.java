/*
 * Shows remote images with its own display options in place of those ImageViewRemote would use.
 * Bitmaps are decoded as RGB_565, kept out of the memory cache but stored on disk, and their EXIF
 * orientation data is honoured. One shared options object serves all instances.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NoCacheImageView extends ImageViewRemote {
    private static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
    
    public NoCacheImageView(Context context) {
        super(context);
        
    }

    public NoCacheImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoCacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions() {
        return DISPLAY_OPTIONS;
    }
}
