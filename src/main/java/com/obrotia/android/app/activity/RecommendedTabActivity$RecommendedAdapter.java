package com.obrotia.android.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.listoflists.BaseListOfListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.LatestListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.RecommendListsCollectionFragment;
import com.obrotia.android.app.fragment.listoflists.TrendingListsCollectionFragment;

/**
 * Page order is 0 recommended, 1 trending, 2 latest. The titles, getItem and the tab metrics must
 * all keep this order.
 */
public class RecommendedTabActivity$RecommendedAdapter extends FragmentStatePagerAdapter {

    final RecommendedTabActivity activity;
    private String[] titles;

    public RecommendedTabActivity$RecommendedAdapter(RecommendedTabActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        // The array length sets getCount, so a new page needs a title here and a matching case in
        // getItem.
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
     * The state adapter can ask for a page again after dropping it, so each call builds a new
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
        return titles[position];
    }
}
