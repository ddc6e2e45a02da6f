/*
 * Base class for click handlers typed to one kind of list item holder.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.listitems.BaseListItem;

public abstract class OnListItemClickObserver<T extends BaseListItem.ListItemHolder> {
    public abstract void onItemClick(T item);

    /**
     * Posts the click to the app's main handler, so onItemClick runs later on that handler's
     * thread. The holder must really be a T, since the cast is unchecked.
     */
    public void dispatchItemClick(final BaseListItem.ListItemHolder holder) {
        SUApp.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onItemClick((T) holder);
            }
        });
    }
}
