package com.obrotia.android.app.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.api.SUPrefs;

public class AndroidPreferences {

    private static final String TAG = AndroidPreferences.class.getSimpleName();

    /**
     * Applies the API domain chosen in the debug settings to SUPrefs.domain. Without a choice the
     * domain stays as it is.
     */
    public static void initialize(Context context) {
        String domain = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.debug_setting_category_domain), null);
        if (!TextUtils.isEmpty(domain)) {
            SUPrefs.domain = domain.trim();
        }
    }

}
