/*
 * Wraps one view so callers can attach and detach global layout listeners on its tree observer.
 */
package com.obrotia.android.app.compat;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Adds and removes global layout listeners on a view's tree observer.
 */
public class LayoutListenerHelper {

    private final View view;

    public LayoutListenerHelper(View view) {
        this.view = view;
    }

    public void addLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The observer is fetched on each call rather than stored, so the view's current observer
        // is used.
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
