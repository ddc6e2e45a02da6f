/*
 * Shows a user's lists in two tabs, created lists and followed lists, and sends a metric when
 * either tab is selected. The adapter is built once with both titles fixed at construction. Each
 * page is a new collection fragment for the inherited userId.
 */
package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.listoflists.CreatedListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.FollowingListsCollectionFragment;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class UserListTabActivity extends BaseTabActivity
{
    private BaseTabAdapter adapter;

    @Override
    protected BaseTabAdapter createAdapter()
    {
        // Built lazily once, so repeated calls return the same adapter.
        if (this.adapter == null)
        {
            this.adapter = new UserListTabActivity.UserListAdapter(getFragmentManager());
        }
        return adapter;
    }

    @Override
    protected void onTabSelected(int pos)
    {
        // Positions match the adapter's order: 0 created, 1 following; any other position sends
        // nothing.
        switch (pos)
        {
            case 0:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_LIST_CREATED);
                break;
            case 1:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_LIST_FOLLOWING);
                break;
        }
    }

    public class UserListAdapter extends BaseTabActivity.BaseTabAdapter
    {

        private String[] tabTitles;

        public UserListAdapter(FragmentManager pFragmentManager)
        {
            super(pFragmentManager);
            this.tabTitles = new String[2];
            this.tabTitles[0] = UserListTabActivity.this.getString(R.string.tab_lists_created);
            this.tabTitles[1] = UserListTabActivity.this.getString(R.string.tab_lists_following);
        }

        @Override
        public int getCount()
        {
            // The count comes from the two titles, so getItem and onTabSelected must cover
            // positions 0 and 1.
            return this.tabTitles.length;
        }

        @Override
        public Fragment getItem(int index)
        {
            switch (index)
            {
                case 0:
                    return CreatedListsCollectionFragment.newInstance(UserListTabActivity.this.userId);
                case 1:
                    return FollowingListsCollectionFragment.newInstance(UserListTabActivity.this.userId);
                default:
                    // Any index outside 0 and 1 yields null.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return this.tabTitles[position];
        }
    }
}
