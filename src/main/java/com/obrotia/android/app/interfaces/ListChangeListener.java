/*
 * Callback for changes to a list of interest grid items: a holder added, a typed change at a
 * position, or the list cleared. NO_OP ignores all three.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.listitems.InterestGridItem;

public interface ListChangeListener {
    /**
     * ItemChangeListener.onCardChanged also passes this type on to its callers.
     */
    public enum ChangeType {ADD, REMOVE, DEFAULT}

    public void onItemAdded(InterestGridItem.InterestGridHolder holder);
    public void onItemChanged(ChangeType changeType, int position);
    public void onCleared();

    public static ListChangeListener NO_OP = new ListChangeListener() {
        @Override
        public void onItemAdded(InterestGridItem.InterestGridHolder holder) {

        }

        @Override
        public void onItemChanged(ChangeType changeType, int position) {

        }

        @Override
        public void onCleared() {

        }
    };
}
