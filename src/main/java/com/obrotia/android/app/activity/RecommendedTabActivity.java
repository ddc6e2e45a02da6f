package com.obrotia.android.app.activity;

import android.support.v4.view.PagerAdapter;

import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

/**
 * For list of lists
 */
public class RecommendedTabActivity extends BaseTabActivity {

    private PagerAdapter pagerAdapter;

    /**
     * Built once and reused, so every call returns the same adapter instance.
     */
    @Override
    protected PagerAdapter createPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new RecommendedTabActivity$RecommendedAdapter(this, getFragmentManager());
        }
        return pagerAdapter;
    }

    /**
     * Positions follow the adapter's page order (0 recommended, 1 trending, 2 new). Any other
     * position records nothing.
     */
    @Override
    protected void trackTabTap(int position) {
        switch (position) {
            case 0:
                AddToListMetric.track(MetricEvent.TAP_DRAWER_RECOMMENDED_LISTS);
                break;
            case 1:
                AddToListMetric.track(MetricEvent.TAP_DRAWER_TRENDING_LISTS);
                break;
            case 2:
                AddToListMetric.track(MetricEvent.TAP_DRAWER_NEW_LISTS);
                break;
            default:
                break;
        }
    }

}
