package com.obrotia.android.app.interfaces;

/**
 * Both callbacks do nothing, so a subclass overrides only the one it cares about.
 */
public class BaseSnackBarVisibilityListener implements com.github.mrengineer13.snackbar.b.d {
    @Override
    public void a(int i) {

    }

    @Override
    public void b(int i) {

    }
}
