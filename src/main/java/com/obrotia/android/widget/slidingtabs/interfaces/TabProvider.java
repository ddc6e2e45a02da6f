package com.obrotia.android.widget.slidingtabs.interfaces;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;

/**
 * What the sliding tabs need from a pager adapter: titles, optional icons with their selected and
 * unselected alpha, and the pager it is shown in.
 */
public interface TabProvider {
    int getCount();

    CharSequence getPageTitle(int position);

    Drawable getPageIcon(int position);

    int getSelectedAlpha();

    int getUnselectedAlpha();

    void setViewPager(ViewPager viewPager);
}
