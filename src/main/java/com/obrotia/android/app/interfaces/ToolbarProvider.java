/*
 * Gives access to a support-library Toolbar.
 */
package com.obrotia.android.app.interfaces;

import android.support.v7.widget.Toolbar;

public interface ToolbarProvider {
    Toolbar getToolbar();
}
