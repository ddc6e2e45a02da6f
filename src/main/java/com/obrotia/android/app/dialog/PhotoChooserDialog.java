/*
 * Shows a cancelable chooser for a profile picture: take a photo or pick one from the image
 * library. Labels and title are read from resources on the first call and cached in static fields.
 * The index of the tapped row picks the PhotoOption by its declaration order. Each option starts
 * an activity for result, using request code 11 for the camera and 12 for the library; the
 * caller's onActivityResult must check those codes.
 */
package com.obrotia.android.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.MediaStore;

import com.obrotia.android.app.R;

public class PhotoChooserDialog {

    /**
     * Declaration order fixes both label order and the index used on click.
     */
    private static final PhotoOption[] OPTIONS = PhotoOption.values();
    private static String[] itemLabels;
    private static String title;

    public static void show(final Activity activity) {
        // Strings are loaded once per process, so later calls reuse them even if resources change,
        // such as on a locale switch.
        if (itemLabels == null) {
            itemLabels = PhotoOption.getLabels(activity.getResources());
            title = activity.getResources().getString(R.string.menu_upload_profile_picture_title);
        }
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setInverseBackgroundForced(true);
        builder.setItems(itemLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Valid because getLabels builds the labels in OPTIONS order.
                PhotoOption option = OPTIONS[which];
                switch (option) {
                case TAKE_PHOTO: {
                    // This action string is MediaStore's image-capture action; the result returns
                    // with code 11.
                    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    activity.startActivityForResult(takePictureIntent, 11);
                    break;
                }
                case CHOOSE_FROM_LIBRARY:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // Picks from external image storage; the result returns with code 12.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
                    activity.startActivityForResult(intent, 12);
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static enum PhotoOption {

        TAKE_PHOTO(R.string.menu_upload_profile_picture_take_photo), CHOOSE_FROM_LIBRARY(
                R.string.menu_upload_profile_picture_choose_from_library);

        public int labelResId;

        private PhotoOption(int labelResId) {
            this.labelResId = labelResId;
        }

        public static String[] getLabels(Resources resources) {
            // One label per option, two in all.
            String[] labels = new String[OPTIONS.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = resources.getString(OPTIONS[i].labelResId);
            }
            return labels;
        }

    }

}
