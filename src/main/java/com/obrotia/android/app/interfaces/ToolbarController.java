/*
 * Adds showing or hiding the toolbar to a toolbar provider.
 */
package com.obrotia.android.app.interfaces;

public interface ToolbarController extends ToolbarProvider {
    void setToolbarVisible(boolean visible);
}
