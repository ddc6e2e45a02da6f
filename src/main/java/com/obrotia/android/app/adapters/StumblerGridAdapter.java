/*
 * Shows paged users in a grid. Each incoming paged list is rebuilt, reordered by the current sort
 * order, and then handed to the base adapter. getView wraps each user in ModelUser and lets one
 * StumblerGridItem create and bind the cell. A null user makes the base adapter request the page
 * that holds that position. In the code shown, sortOrder is only ever SORT_BY_DEFAULT. In that
 * mode sortList copies the entries out and writes them back in the same order.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.StumblerGridItem;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StumblerGridAdapter extends SuCollectionAdapter<SuUser> {

    private StumblerGridItem stumblerGridItem;
    private Context context;
    /**
     * Set only in the constructor here, so sortList always runs with SORT_BY_DEFAULT.
     */
    private SortOrder sortOrder;

    public enum SortOrder {
        SORT_BY_DEFAULT,
        SORT_BY_NAME,
        SORT_BY_RECENT
    }

    public StumblerGridAdapter(Context context) {
        this.context = context;
        this.stumblerGridItem = new StumblerGridItem();
        this.sortOrder = SortOrder.SORT_BY_DEFAULT;
    }

    @Override
    public void setDataSource(PagedList<SuUser> suUserPagedList) {
        // A null list is ignored, and the adapter keeps showing its previous data.
        if (suUserPagedList == null) {
            return;
        }
        // Builds a new PagedList from the incoming one. sortList then reorders this new instance.
        dataSource = new PagedList<SuUser>(suUserPagedList);
        sortList(dataSource);
        // Passes the sorted instance, the one already stored in dataSource, to the base class.
        super.setDataSource(dataSource);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuUser suUser = dataSource.get(position);
        ModelUser item = new ModelUser(suUser);
        View view = stumblerGridItem.createView(context, convertView, parent, item);
        stumblerGridItem.bindModel(context, view, item);

        // Item not loaded yet: request the page that holds it.
        if (suUser == null) {
            requestPage(SUPrefs.fromHighNibble(position));
        }

        return view;
    }

    public void setClickObserver(OnListItemClickObserver<?> observer) {
        // Every cell shares the single grid item, so one observer serves the whole grid.
        stumblerGridItem.setListener(observer);
    }

    private void sortList(PagedList<SuUser> list) {
        List<SuUser> tempList = new ArrayList<SuUser>();
        // Copies getSize entries into a plain List so Collections.sort can reorder them. Unloaded
        // positions come across as null.
        for (int i = 0; i < list.getSize(); i++) {
            tempList.add(list.get(i));
        }

        // SORT_BY_DEFAULT has no case, so tempList keeps its original order.
        switch (sortOrder) {
            case SORT_BY_NAME:
                Collections.sort(tempList, SuUser.NAME_COMPARATOR);
                break;
            case SORT_BY_RECENT:
                Collections.sort(tempList, SuUser.SHARE_FREQUENCY_COMPARATOR);
                break;
        }

        // Writes back by index. Both lists hold getSize entries, so position i gets the i-th
        // sorted user.
        for (int i = 0; i < list.getSize(); i++) {
            list.set(i, tempList.get(i));
        }
    }

}
