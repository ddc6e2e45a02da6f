package com.obrotia.android.app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrotia.android.app.SUApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Device, preference and system-service helpers.
 */
public class AndroidUtil {

    private static final String TAG = AndroidUtil.class.getSimpleName();

    private static SharedPreferences getPrefs() {
        return SUApp.getAppContext().getSharedPreferences("SuPrefs", Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /** A tablet is a device whose smallest screen side is at least 600dp. */
    public static boolean isTablet() {
        Configuration config = SUApp.getAppContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** The client id used when none is stored: this device's id. */
    public static String getDefaultClientId() {
        return getDeviceId();
    }

    /**
     * The platform's id for this device and app signer, or, where there is none, a random id made
     * once and kept in the preferences.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(SUApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.trim().isEmpty()) {
            id = getStringPref("DEVICE_ID", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                getPrefs().edit().putString("DEVICE_ID", id).apply();
            }
        }
        return id;
    }

    /** The text on the clipboard, which is where a url copied in another app waits. */
    public static String getCurrentUrl(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString().trim();
    }

    /** The url SubmitUrlUtil stored for the submit tooltip. */
    public static String getSubmitUrlText(Context context) {
        return context.getSharedPreferences("submit_preference", Context.MODE_PRIVATE).getString("submit_url", null);
    }

    /** Copies what the url serves into the stream. */
    public static void downloadToStream(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }

    /** Frees what the app can rebuild when memory runs low: the image loader's memory cache. */
    public static void onLowMemory() {
        SuLog.warning(TAG, "onLowMemory");
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Lets a dialog's window shrink above the soft keyboard. */
    public static void adjustForSoftInput(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Gives the toggled button's new state to accessibility services. */
    public static void onViewToggled(Context context, CompoundButton button) {
        button.announceForAccessibility(button.getText());
    }
}
