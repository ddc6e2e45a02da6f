/*
 * Image view that loads remote images through the shared Universal Image Loader instance and acts
 * as its own loading listener. loadImage and loadImageWithProgress decide whether a ProgressBar is
 * driven. Both then call loadImageInternal, which shows the default image and starts a display
 * task unless the same URL is already loading into this view. Every local setImage call cancels
 * any display task bound to this view, and each bitmap the loader completes is passed to
 * imageLoadedListener.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.BitmapResultListener;

public class ImageViewRemote extends RoundedImageView implements ImageLoadingListener {

    /**
     * Shared by all instances: loaded images are cached in memory and on disk and rotated
     * according to their EXIF data.
     */
    private static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(
            true).considerExifParams(true).build();
    protected ProgressBar progressBar;
    protected boolean useDefaultImage = true;
    protected int defaultImageResId = R.drawable.no_image;
    /**
     * The NO_OP default lets onLoadingComplete call the listener without a null check.
     */
    protected BitmapResultListener imageLoadedListener = BitmapResultListener.NO_OP;

    /**
     * This constructor skips the Lollipop corner-radius reset that the attribute constructors
     * apply.
     */
    public ImageViewRemote(Context context) {
        super(context);
    }

    public ImageViewRemote(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        // Disable the corner radius of the RoundedImageView on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setCornerRadius(0.0F);
        }
    }

    public ImageViewRemote(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setUseDefaultImage(boolean value) {
        this.useDefaultImage = value;
    }

    public void setOnImageLoadedListener(BitmapResultListener imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    /**
     * Load image without a ProgressBar
     *
     * @param imageUrl Image URL
     */
    public void loadImage(String imageUrl) {
        // Cleared so that callbacks from this load leave any progress bar from an earlier call
        // untouched.
        progressBar = null;
        loadImageInternal(imageUrl);
    }

    /**
     * Load image with a given ProgressBar
     *
     * @param imageUrl    Image URL
     * @param progressBar Custom ProgressBar to use
     */
    public void loadImageWithProgress(String imageUrl, ProgressBar progressBar) {
        this.progressBar = progressBar;
        // Show the progress right away, before any loading callback arrives
        setProgressVisible(true);

        loadImageInternal(imageUrl);
    }

    protected void loadImageInternal(String imageUrl) {
        // A null or empty URL stops any running load, and the default image with the progress
        // hidden stands in for it.
        if (TextUtils.isEmpty(imageUrl)) {
            cancelDisplayTask();
            showDefaultImage();
            setProgressVisible(false);
            return;
        }

        // Skip if this URL is already being loaded into this view
        String currentURLForView = ImageLoader.getInstance().getLoadingUriForView(this);
        // Avoids restarting a load already in flight for the same URL; a different URL falls
        // through and replaces it.
        if (currentURLForView != null) {
            if (currentURLForView.equals(imageUrl)) {
                return;
            }
        }
        // This must come before displayImage. Showing the default goes through setImageResource,
        // which cancels this view's display task, so doing it afterwards would cancel the new
        // load.
        showDefaultImage();

        ImageLoader.getInstance().displayImage(imageUrl, this,
                getDisplayImageOptions(), this);
    }

    /**
     * Get the DisplayImageOptions to use
     *
     * @return DisplayImageOptions
     */
    protected DisplayImageOptions getDisplayImageOptions() {
        // Subclasses can override this to load with other options.
        return DISPLAY_OPTIONS;
    }

    public void showDefaultImage() {
        setDefaultImage(defaultImageResId);
    }

    public void setDefaultImage(int drawableResId) {
        // When default images are off, nothing changes, not even the stored resource id.
        if (useDefaultImage) {
            defaultImageResId = drawableResId;
            setImageResource(defaultImageResId);
        }
    }

    private void cancelDisplayTask() {
        ImageLoader.getInstance().cancelDisplayTask(this);
    }

    @Override
    public void setImageResource(int resId) {
        cancelDisplayTask();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        cancelDisplayTask();
        super.setImageURI(uri);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // In the layout editor the loader is not touched at all.
        if (isInEditMode()) {
            super.setImageDrawable(drawable);
            return;
        }

        cancelDisplayTask();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        cancelDisplayTask();
        super.setImageBitmap(bitmap);
    }

    // ImageLoadingListener callbacks
    @Override
    public void onLoadingStarted(String s, View view) {
        setProgressVisible(true);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        setProgressVisible(false);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The listener is notified before the progress bar is hidden.
        imageLoadedListener.onBitmapLoaded(imageUri, loadedImage);
        setProgressVisible(false);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        setProgressVisible(false);
    }

    /**
     * Does nothing when no progress bar was supplied. Hiding uses GONE, so the bar also frees its
     * layout space.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the caches of the shared loader, which affects every user of it, not only this view.
     */
    public static void clearImageCaches() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
