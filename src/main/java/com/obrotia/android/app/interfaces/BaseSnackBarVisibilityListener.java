/*
 * Empty adapter for the snackbar library's show and hide callbacks, so subclasses can override
 * just one.
 */
package com.obrotia.android.app.interfaces;

public class BaseSnackBarVisibilityListener implements com.github.mrengineer13.snackbar.SnackBar.OnVisibilityChangeListener {
    @Override
    public void onShow(int i) {

    }

    @Override
    public void onHide(int i) {

    }
}
