/*
 * Navigation-drawer fragment that lists nav items. Construction loads the current user's profile
 * through the store with a NavItemsObserver, initViews attaches a NavItemsAdapter to the list, and
 * refreshData loads the user again.
 */
package com.obrotia.android.app.navdrawer;

import android.widget.ListView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.NavItemsAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.api.objects.datamodel.ActivitySource;

public class DrawerNavItemsFragment extends BaseFragment {

    private ListView listView;
    NavItemsAdapter adapter;

    private SuRequestObserverAndroid<ActivitySource> requestObserver = new NavItemsObserver(this);

    ModelPageProfile profile = new ModelPageProfile();

    /**
     * Runs before any view exists. The user id comes from the store's current user, and the value
     * loadUser returns is set as the user right away.
     */
    public DrawerNavItemsFragment() {
        profile.setUserId(Registry.store.currentUser.userId);
        profile.setUser((ActivitySource) Registry.store.loadUser(requestObserver, profile.getUserId()).value);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_drawer_navitems;
    }

    @Override
    public void initViews() {
        setupList();
    }

    private void setupList() {
        adapter = new NavItemsAdapter(getActivity());

        listView = (ListView)findView(R.id.list_nav);
        listView.setAdapter(adapter);
    }

    /**
     * Only reloads the profile user; the list and its adapter stay as they are.
     */
    @Override
    public void refreshData() {
        profile.setUser((ActivitySource) Registry.store.loadUser(requestObserver, profile.getUserId()).value);
    }

}
