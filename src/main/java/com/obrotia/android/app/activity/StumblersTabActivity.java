/*
 * Tab screen with two people lists for a user: whom they follow and who follows them. The lists
 * are served by PeopleAdapter. A drawer metric is sent on tab selection only when the shown user
 * is the signed-in user.
 */
package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.list.StumblersFollowersFragment;
import com.obrotia.android.app.fragment.list.StumblersFollowingsFragment;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class StumblersTabActivity extends BaseTabActivity {

    private BaseTabAdapter tabAdapter;

    @Override
    protected BaseTabAdapter createAdapter() {
        // The adapter is created once and cached, so repeated calls return the same instance.
        if (tabAdapter == null) {
            tabAdapter = new PeopleAdapter(getFragmentManager());
        }
        return tabAdapter;
    }

    @Override
    protected void onTabSelected(int index) {
        // A missing signed-in user surfaces as a NullPointerException and is treated like viewing
        // another user: no metric is sent.
        try {
            int currentUserId = Registry.apiClient.loggedInUser.userId;
            if(this.userId != currentUserId) {
                return;
            }
        }
        catch(NullPointerException e) {
            return;
        }

        // Index 0 is Following and index 1 is Followers, matching the order of the titles in
        // PeopleAdapter.
        switch (index) {
            case 0:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_FOLLOWING);
                break;
            case 1:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_FOLLOWERS);
                break;
            default:
                break;
        }
    }

    public class PeopleAdapter extends BaseTabAdapter {

        /**
         * Titles are read from resources when the adapter is constructed. Their count drives
         * getCount, so 0 and 1 are the only positions requested.
         */
        private String[] titles = new String[] {
                getString(R.string.tab_following),
                getString(R.string.tab_followers),
        };

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public PeopleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both fragments are built for the userId of the enclosing activity; any other
            // position yields null.
            switch (position) {
                case 0:
                    return StumblersFollowingsFragment.newInstance(userId);
                case 1:
                    return StumblersFollowersFragment.newInstance(userId);
                default:
                    return null;
            }
        }
    }

}
