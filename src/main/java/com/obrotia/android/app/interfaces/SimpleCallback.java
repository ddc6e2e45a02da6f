/*
 * Single action with no arguments and no result; ListItemSource extends it.
 */
package com.obrotia.android.app.interfaces;

public interface SimpleCallback {
    void execute();
}
