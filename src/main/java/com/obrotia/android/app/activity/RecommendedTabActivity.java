/*
 * Builds a three-tab screen of list collections: recommended, trending and newest lists. The base
 * tab activity gets its pager adapter from createAdapter and reports each tab change through
 * onTabSelected, which sends one metric per position. Positions, titles and fragments all follow
 * the same order, so positions 0, 1 and 2 mean the same tab in every method here.
 */
package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.listoflists.BaseListOfListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.LatestListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.RecommendListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.TrendingListsCollectionFragment;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

/**
 * For list of lists
 */
public class RecommendedTabActivity extends BaseTabActivity {

    /**
     * Created on the first createAdapter call and reused afterwards, so repeated calls return the
     * same adapter and the same fragment manager binding.
     */
    private BaseTabAdapter pagerAdapter;

    @Override
    protected BaseTabAdapter createAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new RecommendedAdapter(this, getFragmentManager());
        }
        return pagerAdapter;
    }

    @Override
    protected void onTabSelected(int position) {
        // Positions match the adapter's order, so 0 is recommended, 1 is trending and 2 is new
        // lists; any other position sends no metric.
        switch (position) {
            case 0:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_RECOMMENDED_LISTS);
                break;
            case 1:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_TRENDING_LISTS);
                break;
            case 2:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_NEW_LISTS);
                break;
            default:
                break;
        }
    }

    public class RecommendedAdapter extends BaseTabAdapter {

        final RecommendedTabActivity activity;
        /**
         * Filled once from three string resources in the constructor; its length of 3 sets the
         * page count returned by getCount.
         */
        private String[] titles;

        public RecommendedAdapter(RecommendedTabActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
            titles = new String[] {
                    this.activity.getString(R.string.recommended_lists),
                    this.activity.getString(R.string.trending_lists),
                    this.activity.getString(R.string.discovery_lists)
            };
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * The adapter can ask for a page again after dropping it, so each call builds a new
         * fragment. Positions past 2 return null.
         */
        @Override
        public Fragment getItem(int position) {
            BaseListOfListsCollectionFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = RecommendListsCollectionFragment.newInstance();
                    break;
                case 1:
                    fragment = TrendingListsCollectionFragment.newInstance();
                    break;
                case 2:
                    fragment = LatestListsCollectionFragment.newInstance();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 2 are valid; any other index falls outside titles and throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }
    }
}
