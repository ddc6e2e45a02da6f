/*
 * Reports changes to two strings, a primary one and a secondary one; NO_OP ignores both.
 */
package com.obrotia.android.app.interfaces;

public interface StringCallback {
    public static StringCallback NO_OP = new StringCallback() {
        @Override
        public void onPrimaryChanged(String s) {}

        @Override
        public void onSecondaryChanged(String s) {}
    };

    public void onPrimaryChanged(String s);
    public void onSecondaryChanged(String s);
}
