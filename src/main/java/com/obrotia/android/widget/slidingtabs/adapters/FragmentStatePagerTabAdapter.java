package com.obrotia.android.widget.slidingtabs.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.widget.slidingtabs.interfaces.TabProvider;

import java.util.ArrayList;

/**
 * Pager adapter over framework fragments that removes off-screen pages' fragments and keeps only
 * their saved state, and gives SuSlidingTabs its tabs. Subclasses supply getItem, getCount and
 * getPageTitle; icons are optional.
 */
public abstract class FragmentStatePagerTabAdapter extends PagerAdapter implements TabProvider {

    private static final int SELECTED_ALPHA = 255;
    private static final int UNSELECTED_ALPHA = 128;

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;

    private ArrayList<Fragment.SavedState> savedState = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimaryItem = null;
    protected ViewPager viewPager;

    public FragmentStatePagerTabAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing to do.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        if (savedState.size() > position) {
            Fragment.SavedState fss = savedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        savedState.set(position, fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }

        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedState.size()];
            savedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedState.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedState.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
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
        this.viewPager = viewPager;
    }
}
