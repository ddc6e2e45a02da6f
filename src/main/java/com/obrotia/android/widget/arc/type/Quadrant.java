/*
 * Lists four screen quadrants; fromIndex returns the constant at a given ordinal.
 */
package com.obrotia.android.widget.arc.type;

public enum Quadrant {
    TOP_RIGHT_QUAD, TOP_LEFT_QUAD, BOTTOM_LEFT_QUAD, BOTTOM_RIGHT_QUAD;

    public static Quadrant fromIndex(int index) {
        return Quadrant.values()[index];
    }
}
