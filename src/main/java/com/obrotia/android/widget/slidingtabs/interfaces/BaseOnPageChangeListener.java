package com.obrotia.android.widget.slidingtabs.interfaces;

import android.support.v4.view.ViewPager;

/**
 * OnPageChangeListener with empty bodies, so a caller overrides only what it needs.
 */
public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
