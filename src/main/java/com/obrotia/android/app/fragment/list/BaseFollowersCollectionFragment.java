/*
 * Shared base for the follower and following screens: loadData runs the parent's loading, then
 * installs a FollowersAdapter that reports taps to one shared click observer and asks this
 * fragment for more pages, turns pull-to-refresh off and sets the starting page to 0. Subclasses
 * supply loadPage and the response handling.
 */
package com.obrotia.android.app.fragment.list;

import com.obrotia.android.app.activity.share.FollowersAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.UserListItem;
import com.obrotia.api.objects.datamodel.ActivitySource;

public abstract class BaseFollowersCollectionFragment extends BaseCollectionFragment<ActivitySource> {
    
    /**
     * One observer is created per fragment and handed to the adapter that setupAdapter builds.
     */
    private OnListItemClickObserver<UserListItem> itemClickObserver = new FollowerItemClickObserver(this);
    
    @Override
    public void loadData() {
        super.loadData();
        setupAdapter();
        setRefreshEnabled(false);
        setInitialPage(0);
    }
    
    private void setupAdapter() {
        FollowersAdapter adapter = new FollowersAdapter(activityContext);
        adapter.setOnItemClickObserver(itemClickObserver);
        adapter.setSelectable(false);
        adapter.setOnLoadMoreListener(this);
        setAdapter(adapter);
        listView.setFastScrollEnabled(true);
    }
}
