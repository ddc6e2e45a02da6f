/*
 * Holds a list of SuggestionPreview items and hands them out one at a time in a loop, remembering
 * the last one returned. setItems and clear release each old item's thumbnail before the list is
 * replaced or emptied.
 */
package com.obrotia.android.app.widget;

import java.util.ArrayList;
import java.util.List;

class ItemCycle {
    List<SuggestionPreview> items = new ArrayList<SuggestionPreview>();
    SuggestionPreview current;
    int index;

    void setItems(List<SuggestionPreview> items) {
        clear();
        this.items.addAll(items);
        index = 0;
    }
    boolean isEmpty() {
        return this.items.isEmpty();
    }
    boolean hasItems() {
        return this.items.size() > 0;
    }
    void clear() {
        for (SuggestionPreview item : items) {
            item.releaseThumbnail();
        }
        items.clear();
        current = null;
        index = 0;
    }
    SuggestionPreview next() {
        if (items.isEmpty()) {
            throw new IllegalStateException();
        }
        // Wraps back to the first item once the end is passed: with three items, calls return
        // items 0, 1, 2, then 0 again.
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        current = items.get(index++);
        return current;
    }
    SuggestionPreview getCurrent() {
        return current;
    }

}
