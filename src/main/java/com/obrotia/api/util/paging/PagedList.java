/*
 * Keeps a sparse list in a HashMap keyed by index, with the logical size tracked separately, so
 * indexes lacking an entry read back as null. Writes past the end grow size on growable lists and
 * throw IndexOutOfBoundsException on fixed ones. loadPage answers true only once state is 2, which
 * add sets when it grows the list.
 */
package com.obrotia.api.util.paging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * A sparse list of items stored by index, optionally growable.
 */
public class PagedList<E> extends Observable {
    /**
     * Only 2 has meaning in this class: add sets it on growth and loadPage requires it.
     */
    short state = 0;
    int size = 0;
    HashMap<Integer, E> items = new HashMap<Integer, E>();
    boolean growable;

    public PagedList(boolean growable) {
        this.growable = growable;
    }

    /**
     * Size and state are copied before the loop so each set stays in range; holes in that become
     * explicit null entries.
     */
    public PagedList(PagedList<E> that, boolean growable) {
        this.setSize(that.getSize());
        this.setState(that.getState());
        this.growable = growable;
        for (int k = 0; k < this.getSize(); k++)
            this.set(k, that.get(k));
    }

    public PagedList(PagedList<E> that) {
        this(that, that.isGrowable());
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    public boolean isGrowable() {
        return growable;
    }

    public E get(int index) {
        if (index >= size) {
            if (growable) return null;
            throw new IndexOutOfBoundsException();
        }
        return items.get(index);
    }

    public List<E> toList() {
        List<E> list = new ArrayList<E>();
        for (int k = 0; k < getSize(); k++)
            list.add(get(k));
        return list;
    }

    /**
     * Writing past the end moves size to index + 1, e.g. set(10, x) on size 3 gives size 11 with
     * holes at 3 to 9.
     */
    public void set(int index, E item) {
        if (index >= size) {
            if (!growable) throw new IndexOutOfBoundsException();
            size = index + 1;
        }
        items.put(index, item);
    }

    /**
     * With every slot filled, add appends at index size (growable lists only), so size 3 becomes
     * 4; with holes it writes key items.size(), e.g. entries 0, 1 and 4 of size 5 put the item at
     * 3.
     */
    public void add(E item) {
        if (items.size() >= size) {
            if (!growable) throw new IndexOutOfBoundsException();
            items.put(size, item);
            setState((short) 2);
            size = items.size();
        } else items.put(items.size(), item);
    }

    /**
     * Returns false when the index has no non-null value; otherwise each later slot moves down
     * one, and holes become explicit nulls.
     */
    public boolean removeAt(int index) {
        if (items.remove(index) == null) return false;
        for (int j = index + 1; j < size; j++)
            items.put(j - 1, items.get(j));
        items.remove(size - 1);
        size--;
        return true;
    }

    public boolean remove(E item) {
        if (item == null) return false;
        for (int j = 0; j < getSize(); j++) {
            E listItem = get(j);
            if (listItem != null && item.equals(listItem)) return removeAt(j);
        }
        return false;
    }

    public boolean contains(E item) {
        return items.containsValue(item);
    }

    public Iterator<Map.Entry<Integer, E>> entries() {
        return items.entrySet().iterator();
    }

    /**
     * Present values are rewritten to indexes 0 to n-1 in sorted order; keys from n upward keep
     * their earlier values.
     */
    public void sort(Comparator<E> comparator) {
        List<E> sorted = new ArrayList<E>(items.values());
        Collections.sort(sorted, comparator);
        int index = 0;
        for (E item : sorted) this.set(index++, item);
    }

    /**
     * Checks whether the range given by the "offset" and "limit" params is loaded.
     * @param params params passed
     * @return false unless the state is 2; true if offset or limit is missing
     *         or every item in the range is present
     */
    public boolean loadPage(HashMap<String, Object> params) {
        if (getState() != 2) return false;
        Integer paramOffset = (Integer) params.get("offset");
        if (paramOffset == null) return true;
        Integer paramLimit = (Integer) params.get("limit");
        if (paramLimit == null) return true;
        return hasRange(paramOffset, paramLimit);
    }

    /**
     * Check for a given range to be loaded on the page
     */
    private boolean hasRange(int offset, int limit) {
        // The window is clipped to size, e.g. offset 8, limit 5 and size 10 check 8 and 9.
        int end = Math.min(size, offset + limit);
        while (offset < end) {
            if (get(offset++) == null) {
                return false;
            }
        }
        return true;
    }
}
