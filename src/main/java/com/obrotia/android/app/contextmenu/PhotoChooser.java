package com.obrotia.android.app.contextmenu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ImageCallback;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Takes the result of the photo picker that PhotoChooserDialog started (11 camera, 12 library),
 * decodes the picture and uploads it as the signed-in user's profile photo. The callback hears
 * onEmpty when work starts, onImageLoaded with the picture once the upload succeeded (the picture
 * is then cached as "profile_image"), and onResponse with the request when it failed (null when
 * the picture could not be read).
 */
public class PhotoChooser {
    private static final String TAG = PhotoChooser.class.getSimpleName();

    public static final int REQUEST_TAKE_PHOTO = 11;
    public static final int REQUEST_CHOOSE_FROM_LIBRARY = 12;

    /** Longest side of the uploaded picture, in pixels. */
    private static final int MAX_SIZE = 1024;

    public static void handleActivityResult(final Activity activity, int requestCode, int resultCode,
                                            final Intent data, final ImageCallback callback) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_CHOOSE_FROM_LIBRARY) {
            return;
        }
        // Cancelled or nothing picked
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        final ContentResolver resolver = activity.getContentResolver();
        final boolean fromCamera = requestCode == REQUEST_TAKE_PHOTO;
        callback.onEmpty();

        SUApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = fromCamera ? readCameraResult(data) : readLibraryResult(resolver, data.getData());
                } catch (Exception e) {
                    SuLog.warning(TAG, "Could not read the picture: " + e);
                }

                if (bitmap == null) {
                    postResponse(callback, null);
                    return;
                }
                upload(bitmap, callback);
            }
        });
    }

    private static Bitmap readCameraResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        // Some camera apps hand back a uri instead of the thumbnail.
        return null;
    }

    private static Bitmap readLibraryResult(ContentResolver resolver, Uri uri) throws Exception {
        if (uri == null) {
            return null;
        }

        // First pass reads only the size, to pick a sample size that keeps the picture small.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
    }

    private static void upload(final Bitmap bitmap, final ImageCallback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        String imageData = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        Registry.apiClient.uploadUserPhoto(new SuRequestObserverResultAndroid<SuDataModelSuccess>() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModelSuccess data) {
                SUApp.getInstance().putCacheValue("profile_image", bitmap);
                callback.onImageLoaded(bitmap);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModelSuccess data) {
                callback.onResponse(request);
            }
        }, imageData);
    }

    private static void postResponse(final ImageCallback callback, final ApiRequest request) {
        SUApp.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(request);
            }
        });
    }
}
