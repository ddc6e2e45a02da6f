/*
 * View that sets URL items by position, appends items, exposes its root view, page count and
 * endlessness, and inherits toolbar control.
 */
package com.obrotia.android.app.interfaces;

import android.view.View;

import com.obrotia.api.objects.datamodel.UrlModel;

public interface StumbleItemView extends ToolbarController {
    public void setItem(int position, UrlModel item);
    public void addItem(UrlModel item);
    public View getView();
    public boolean isEndless();
    public int getPageCount();
}
