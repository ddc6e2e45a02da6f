/*
 * Reports a toggle's checked state when it changes, or a reset; NO_OP ignores both calls.
 */
package com.obrotia.android.app.interfaces;

public interface ToggleListener {
    public static ToggleListener NO_OP = new ToggleListener() {
        @Override
        public void onReset() {

        }

        @Override
        public void onToggle(boolean isChecked) {

        }
    };

    public void onReset();

    public void onToggle(boolean isChecked);
}
