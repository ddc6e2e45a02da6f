package com.obrotia.android.app.data;

import android.content.Context;

public class AndroidPreferences {

    private static final String TAG = AndroidPreferences.class.getSimpleName();

    /**
     * Has no body, so calling it changes no state.
     */
    public static void initialize(Context context) {
    }

}
