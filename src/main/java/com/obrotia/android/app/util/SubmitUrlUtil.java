package com.obrotia.android.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrotia.android.app.SUApp;

public class SubmitUrlUtil {

    /**
     * Stores the current url under the SharedPreferences key "submit_url" if it is a valid web url,
     * not a short link url and differs from the stored one.
     * @return boolean isLocationUrlSaved
     */
    public static boolean storeCurrentSubmitUrl() {
        Context context = SUApp.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("submit_preference", Context.MODE_PRIVATE);

        String url = AndroidUtil.getCurrentUrl(context);
        String oldUrl = prefs.getString("submit_url", null);

        // A url equal to the stored one returns false without writing, so true always means a new
        // value was stored.
        if (!TextUtils.isEmpty(url) &&
                UrlUtil.isValidWebUrl(url) &&
                !UrlUtil.isShortLinkUrl(url) && (TextUtils.isEmpty(oldUrl) || !url.equals(oldUrl))) {
            prefs.edit().putString("submit_url", url).apply();
            return true;
        }
        return false;
    }

    /**
     * Writes without any validation. Under the SharedPreferences contract, a null url removes the
     * key, and apply() writes asynchronously.
     */
    public static void saveSubmitUrl(String url) {
        Context context = SUApp.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("submit_preference", Context.MODE_PRIVATE);
        prefs.edit().putString("submit_url", url).apply();
    }
}
