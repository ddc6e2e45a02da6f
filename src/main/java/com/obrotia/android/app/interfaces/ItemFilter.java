/*
 * Predicate that decides which action kinds are accepted.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.b.ActionKind;

public interface ItemFilter {
    public static ItemFilter NO_OP = new ItemFilter() {
        @Override
        public boolean accept(ActionKind actionKind) {
            // Rejects every action kind, so a filter left at NO_OP lets nothing through.
            return false;
        }
    };

    boolean accept(ActionKind actionKind);
}
