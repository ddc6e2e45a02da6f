/*
 * A SimpleCallback that also exposes its list item holder and that holder's position.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.listitems.BaseListItem;

public interface ListItemSource extends SimpleCallback {
    BaseListItem.ListItemHolder getItem();

    int getPosition();
}
