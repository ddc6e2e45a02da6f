/*
 * Single-method callback that asks its receiver to refresh.
 */
package com.obrotia.android.app.interfaces;

public interface RefreshCallback {
    public void onRefresh();
}
