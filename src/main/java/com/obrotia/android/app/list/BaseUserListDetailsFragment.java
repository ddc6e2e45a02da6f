/*
 * Common base for fragments that show one user list's details. onAttach requires the host activity
 * to implement ListDiscoveryInterface and keeps it as discoveryListener; loadList stores the id,
 * replaces pageList and starts the load through a shared ListLoadObserver, and subclasses
 * implement onListLoaded to take a loaded list.
 */
package com.obrotia.android.app.list;

import android.app.Activity;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.api.objects.datamodel.UserList;

abstract public class BaseUserListDetailsFragment extends BaseFragment {

    protected String listId;
    protected ModelPageList pageList;
    protected ListDiscoveryInterface discoveryListener;

    private SuRequestObserverAndroid<UserList> requestObserver = new ListLoadObserver(this);

    public BaseUserListDetailsFragment() {
        super();
        // pageList starts non-null so subclasses can query it before any list has loaded.
        pageList = new ModelPageList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // listener is found through the parent activity
        try {
            discoveryListener = (ListDiscoveryInterface) activity;
        }
        catch (ClassCastException e) {
            // Rethrown naming the activity, so a host without the interface fails at attach time
            // rather than at first use.
            throw new ClassCastException(activity.toString() + " must implement ListDiscoveryInterface");
        }
    }

    @Override
    public void onRefreshData() {
    }

    public void loadList(String listId) {
        this.listId = listId;
        // A null id keeps the previous pageList and sends no request.
        if (this.listId != null) {
            // The fresh ModelPageList receives whatever loadList returns at once for page 0; the
            // observer receives the later reply.
            pageList = new ModelPageList();
            // init a request
            pageList.setList((UserList) Registry.dataManager.loadList(requestObserver, this.listId, 0).result);
        }
    }

    public abstract void onListLoaded(UserList list);

}
