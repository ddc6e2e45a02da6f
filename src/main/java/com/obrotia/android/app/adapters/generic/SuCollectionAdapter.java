/*
 * Base list adapter that exposes the data models of a PagedList to Android list views. getModel
 * returns an item only when the list reports state 2, and returns null otherwise or when the
 * lookup throws. requestPage records a position and passes it to the SelectionListener when it
 * differs from the current one. While that position is above zero, getCount returns the cached
 * count instead of the list's live size. notifyDataSetChanged and notifyDataSetInvalidated clear
 * the selection and refresh or zero that cache before notifying observers.
 */
package com.obrotia.android.app.adapters.generic;

import android.widget.BaseAdapter;

import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.util.paging.PagedList;

public abstract class SuCollectionAdapter<E extends SuDataModel> extends BaseAdapter {
    protected PagedList<E> dataSource;
    protected SelectionListener selectionListener;
    /**
     * -1 means nothing is selected; hasSelection also treats 0 as no selection.
     */
    protected int           selectedPosition = -1;
    /**
     * Only notifyDataSetChanged and notifyDataSetInvalidated update this cache.
     */
    protected int           count            = 0;

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items move.
        return position;
    }

    public SuCollectionAdapter() {

    }

    public SuCollectionAdapter(PagedList<E> list) {
        super();
        this.dataSource = list;
    }

    @Override
    public int getCount() {
        if (hasSelection()) {
            return this.count;
        } else {
            return computeCount();
        }
    }


    public E getModel(int position) {
        E e = null;

        // Items are only handed out once the list reports state 2
        if ((dataSource != null) && (dataSource.getState() == 2)) {
            try {
                e = dataSource.get(position);
            }
            catch (Exception e2) {
                // A failed lookup is logged and the method returns null instead of throwing.
                SuEventLog.logHandledException(e2);
            }

        }

        return e;
    }

    public void requestPage(int position) {
        // With no listener, nothing is recorded. Asking again for the current position does not
        // notify twice.
        if ((selectionListener != null) && (position != selectedPosition)) {
            selectedPosition = position;
            selectionListener.onSelectionChanged(selectedPosition);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    /**
     * Always stores a new PagedList instance, built with true when given null, so getDataSource never
     * returns the object passed in.
     */
    public void setDataSource(PagedList<E> list) {
        if (list == null) {
            this.dataSource = new PagedList<E>(true);
        }
        else {
            this.dataSource = new PagedList<E>(list);
        }
    }

    public PagedList<E> getDataSource() {
        return this.dataSource;
    }

    /**
     * Resets the selection and recomputes the count before notifying observers.
     */
    @Override
    public void notifyDataSetChanged() {
        this.selectedPosition = -1;
        this.count = computeCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        this.selectedPosition = -1;
        this.count = 0;
        super.notifyDataSetInvalidated();
    }

    private boolean hasSelection() {
        // Position 0 does not count, so getCount reads the live size for it.
        return this.selectedPosition > 0;
    }

    private int computeCount() {
        if (dataSource == null) {
            return 0;
        }

        return dataSource.getSize();
    }

}
