/*
 * Shows the entries of a user list and pages through them. loadData creates the adapter and finds
 * the ListView, but the adapter is attached only in setListHeader, after any header view.
 * onListLoaded binds the first page, reports the list to the host, turns on paging and, for the
 * owner, long-press; loadPage fetches later pages through ListPageObserver.
 */
package com.obrotia.android.app.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.UserListAdapter;
import com.obrotia.android.app.adapters.generic.OnLoadMoreListener;
import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.objects.datamodel.ListEntry;
import com.obrotia.api.objects.datamodel.UserList;

public class UserListFragment extends BaseUserListDetailsFragment implements OnLoadMoreListener {
    SuCollectionAdapter<ListEntry> adapter;
    private ListView listView;
    UserList list;
    View listHeader;
    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ListItemLongClickListener(this);
    
    @Override
    public int getLayoutResId() {
        return R.layout.user_list_fragment;
    }
    
    @Override
    public void loadData() {
        setupList();
    }
    
    private void setupList() {
        adapter = new UserListAdapter(context);
        listView = (ListView) findView(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setFastScrollEnabled(true);
    }
    
    public void setListHeader(View header) {
        listHeader = header;
        if (listHeader != null) {
            // Header views are added before setAdapter, which older ListView versions require for
            // headers to appear.
            listView.addHeaderView(listHeader);
        }
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onListLoaded(UserList list) {
        this.list = list;
        // The host activity is told before the entries are bound, so its title and header update
        // first.
        discoveryListener.onListLoaded(list);
        adapter.setCollection(list.items);
        adapter.notifyDataSetChanged();
        // Paging is switched on only after the first page is in, counting from page 0.
        adapter.setOnLoadMoreListener(this);
        adapter.setStartPage(0);
        enableLongClick();
    }
    
    private void enableLongClick() {
        // Long-press is offered only to the list's owner, judged from the pageList that loadList
        // set up.
        if (pageList.isOwnedByCurrentUser()) {
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
    }
    
    /**
     * The reply goes to ListItemUpdateObserver; this method does not touch the adapter itself.
     */
    final void addItemToList(UserList list, ListEntry item) {
        Registry.dataManager.addItemToList(new ListItemUpdateObserver(this), item, list);
    }
    
    @Override
    public void loadPage(int page) {
        Registry.dataManager.loadList(new ListPageObserver(this), listId, page);
    }
    
}
