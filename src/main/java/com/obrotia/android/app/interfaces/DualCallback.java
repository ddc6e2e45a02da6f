/*
 * Callback with two outcomes, first and second, whose meaning each caller defines; NO_OP ignores
 * both.
 */
package com.obrotia.android.app.interfaces;

public interface DualCallback {
    public static DualCallback NO_OP = new DualCallback() {
        @Override
        public void onFirst() {
            // no-op
        }

        @Override
        public void onSecond() {
            // no-op
        }
    };

    public void onFirst();

    public void onSecond();
}
