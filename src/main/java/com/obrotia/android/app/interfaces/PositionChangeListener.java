/*
 * Reports a move from one position to another, with the old position passed first.
 */
package com.obrotia.android.app.interfaces;

public interface PositionChangeListener {
    public void onPositionChanged(int oldPosition, int newPosition);
}
