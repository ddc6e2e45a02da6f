package com.obrotia.android.app.compat;

import android.view.View;

/**
 * ListView helpers.
 */
public class ListViewCompat {

    /**
     * Marks a list row as holding transient state (a running animation), so the list keeps the
     * row instead of recycling it for another position.
     */
    public static void enableTransientState(View view) {
        view.setHasTransientState(true);
    }
}
