/*
 * Shows paged users as list rows. setDataSource rebuilds the incoming paged list, sorts it only
 * when sortOrder is not SORT_BY_DEFAULT, and passes it to the base adapter. getView wraps each
 * user in ModelUser and lets one UserListItem create and bind the row. A null user triggers a
 * request for the page holding that position. Two observers reach the shared item by different
 * paths: setClickObserver goes through setListener, and setSelectionObserver goes through
 * setClickObserver with a UserViewHolder-typed observer.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.UserListItem;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.Collections;

public class UserListAdapter extends SuCollectionAdapter<SuUser> {

    private UserListItem userListItem;
    private Context context;
    /**
     * Starts as SORT_BY_DEFAULT, and in that mode setDataSource skips sorting.
     */
    private SortOrder sortOrder;
    private boolean sortEnabled = true;
    private ArrayList<String> values = new ArrayList<>();

    public enum SortOrder {
        SORT_BY_DEFAULT,
        SORT_BY_NAME,
        SORT_BY_RECENT
    }

    public UserListAdapter(Context context) {
        this.context = context;
        this.userListItem = new UserListItem();
        this.sortOrder = SortOrder.SORT_BY_DEFAULT;
    }

    @Override
    public void setDataSource(PagedList<SuUser> suUserPagedList) {
        // A null list is ignored and the current data stays in place.
        if (suUserPagedList == null) {
            return;
        }
        // A new PagedList is built from the argument. Any sorting acts on this instance.
        dataSource = new PagedList<SuUser>(suUserPagedList);
        // Sorting is skipped in default mode, so entries keep the order the source list gave them.
        if(sortOrder != SortOrder.SORT_BY_DEFAULT) {
            sortList(dataSource);
        }
        super.setDataSource(dataSource);
        // Refreshes the list after the base class has taken the new data source.
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuUser suUser = dataSource.get(position);
        ModelUser item = new ModelUser(suUser);
        View view = userListItem.createView(context, convertView, parent, item);
        // Every row is bound through the single UserListItem, which may reuse convertView.
        userListItem.bindModel(context, view, item);

        // Item not loaded yet: request the page that holds it.
        if (suUser == null) {
            requestPage(SUPrefs.fromHighNibble(position));
        }

        return view;
    }

    public void setClickObserver(OnListItemClickObserver<?> observer) {
        // Forwarded to the item's setListener, the same path StumblerGridAdapter uses for its
        // click observer.
        userListItem.setListener(observer);
    }

    public void setSelectionObserver(OnListItemClickObserver<UserListItem.UserViewHolder> observer) {
        // Forwarded to the item's setClickObserver, a separate hook from setListener, typed to the
        // row's UserViewHolder.
        userListItem.setClickObserver(observer);
    }

    private void sortList(PagedList<SuUser> list) {
        ArrayList<SuUser> tempList = new ArrayList<SuUser>();
        // Copies all getSize entries, nulls for unloaded positions included, into a list that
        // Collections.sort can reorder.
        for (int i = 0; i < list.getSize(); i++) {
            tempList.add(list.get(i));
        }

        // Only NAME and RECENT reorder. setDataSource never calls this in default mode.
        switch (sortOrder) {
            case SORT_BY_NAME:
                Collections.sort(tempList, SuUser.NAME_COMPARATOR);
                break;
            case SORT_BY_RECENT:

                Collections.sort(tempList, SuUser.SHARE_FREQUENCY_COMPARATOR);
                break;
        }

        // Writes the sorted users back by index into the same PagedList. Both lists hold the same
        // number of entries.
        for (int i = 0; i < list.getSize(); i++) {
            list.set(i, tempList.get(i));
        }
    }

}
