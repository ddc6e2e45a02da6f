/*
 * Notification callback with no arguments; NO_OP does nothing when notified.
 */
package com.obrotia.android.app.interfaces;

public interface NotifyCallback {
    public void onNotify();

    public static NotifyCallback NO_OP = new NotifyCallback() {
        @Override
        public void onNotify() {}
    };
}
