/*
 * Gives access to a host's fragment manager and tells whether the host is destroyed.
 */
package com.obrotia.android.app.interfaces;

import android.app.FragmentManager;

public interface FragmentHost {
    FragmentManager getFragmentManager();
    boolean isDestroyed();
}
