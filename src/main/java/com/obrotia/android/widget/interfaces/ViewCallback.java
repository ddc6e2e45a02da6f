package com.obrotia.android.widget.interfaces;

import android.view.View;

/**
 * A single callback method that receives a {@link View}.
 */
public interface ViewCallback {

    /**
     * Shared no-op for callers that need a callback but should not react.
     */
    ViewCallback EMPTY = new ViewCallback() {
        @Override
        public void onView(View v) {
        }
    };

    void onView(View v);
}
