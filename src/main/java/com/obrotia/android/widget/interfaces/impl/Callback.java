package com.obrotia.android.widget.interfaces.impl;

/**
 * An empty callback.
 */
public interface Callback {

    /**
     * The interface has no methods, so this shared instance does nothing.
     */
    Callback DEFAULT = new Callback() {
    };
}
