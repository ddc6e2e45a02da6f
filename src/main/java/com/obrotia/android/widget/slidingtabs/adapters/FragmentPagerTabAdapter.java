package com.obrotia.android.widget.slidingtabs.adapters;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrotia.android.widget.slidingtabs.interfaces.TabProvider;

/**
 * Pager adapter over framework fragments that keeps every page's fragment once created (detached when off screen), and gives SuSlidingTabs its tabs. Subclasses supply getItem, getCount and getPageTitle; icons are optional.
 */
public abstract class FragmentPagerTabAdapter extends FragmentPagerAdapter implements TabProvider {

    private static final int SELECTED_ALPHA = 255;
    private static final int UNSELECTED_ALPHA = 128;

    public FragmentPagerTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /* ______ TabProvider ______ */

    @Override
    public Drawable getPageIcon(int position) {
        return null;
    }

    @Override
    public int getSelectedAlpha() {
        return SELECTED_ALPHA;
    }

    @Override
    public int getUnselectedAlpha() {
        return UNSELECTED_ALPHA;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // The pages need nothing from the pager.
    }
}
