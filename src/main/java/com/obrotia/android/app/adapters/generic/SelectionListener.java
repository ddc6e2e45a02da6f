/*
 * Callback that SuCollectionAdapter.requestPage calls with a newly requested position.
 */
package com.obrotia.android.app.adapters.generic;

public interface SelectionListener {
    public void onSelectionChanged(int id);
}
