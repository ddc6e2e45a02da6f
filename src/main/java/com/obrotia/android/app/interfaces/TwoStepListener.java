/*
 * Paired start and stop callbacks; NO_OP ignores both and serves when nothing listens.
 */
package com.obrotia.android.app.interfaces;

public interface TwoStepListener {
    public static TwoStepListener NO_OP = new TwoStepListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    };

    public void onStart();

    public void onStop();
}
