/*
 * Supplies ContextualStumblePageFragment pages to a pager, with a count of Integer.MAX_VALUE when
 * the data source is endless. Fragments are created empty in getItem and configured in
 * instantiateItem, which also registers them by position in a SparseArray; destroyItem removes
 * them again. The registry therefore holds only live pages. The bulk methods walk the registry to
 * refresh URLs, stop loading, or pause and resume pages around the selected one.
 */
package com.obrotia.android.app.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obrotia.android.app.fragment.stumble.ContextualStumblePageFragment;
import com.obrotia.android.app.interfaces.StumbleDataView;
import com.obrotia.android.app.interfaces.StumbleItemView;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.SuViewPager;

public class StumblePagerAdapter extends FragmentStatePagerAdapter {
    
    private static final String TAG = "d";
   
    private StumbleDataView source;
    private StumbleItemView listener;
    private SuViewPager viewPager;

    /**
     * Live fragments keyed by pager position. An entry exists from instantiateItem until
     * destroyItem.
     */
    private SparseArray<ContextualStumblePageFragment> fragments = new SparseArray<ContextualStumblePageFragment>();
        
    public StumblePagerAdapter(FragmentManager fm, StumbleDataView source, StumbleItemView listener, 
                               SuViewPager viewPager) {
        super(fm);
        this.source = source;
        this.listener = listener;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        if (source.isEndless()) {
            // An endless source reports the largest int, so the pager never reaches an end.
            return Integer.MAX_VALUE;
        } else {
            return source.getPageCount();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }
    
    public ContextualStumblePageFragment createFragment(int position) {
        SuLog.verboseIf(false, TAG, "getItem: " + String.valueOf(position));
        return new ContextualStumblePageFragment();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SuLog.verboseIf(false, TAG, "instantiateItem: " + position);
        // super may hand back a fragment it already holds for this position or a new one from
        // getItem. Applying the setup here covers both cases.
        ContextualStumblePageFragment fragment = (ContextualStumblePageFragment) super.instantiateItem(container, position);
        fragment.setPosition(position);
        fragment.setStumbleListener(listener);
        fragment.setSuUrl(source.getStumbleItem(position));
        fragment.setViewPager(viewPager);
        fragments.put(position, fragment);
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SuLog.verboseIf(false, TAG, "destroyItem: " + position);
        // The fragment is removed before super, so the registry never lists a fragment the pager
        // is discarding.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    
    public ContextualStumblePageFragment getRegisteredFragment(int position) {
        SuLog.verboseIf(false, TAG, "getRegisteredFragment: " + position);
        // Negative positions and positions with no live fragment both give null.
        if (position < 0) {
            return null;
        }
        
        return fragments.get(position);
    }
        
    public void updateStumbleUrls() {
        SuLog.infoIf(false, TAG, "setStumbleUrlIntoFragments");
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            ContextualStumblePageFragment fragment = fragments.get(key);
            // Each fragment looks up its URL again using its own stored position, so new data
            // reaches pages that are already live.
            fragment.setSuUrl(source.getStumbleItem(fragment.getPosition()));         
        }
    }
    
    public void stopStumbleFragments() {
        SuLog.infoIf(false, TAG, "stopStumbleFragments");
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            ContextualStumblePageFragment fragment = fragments.get(key);
            fragment.stopLoading();
        }
    }
    
    // Pauses and stops fragments before the selected page, resumes the selected one
    // and pauses the ones after it
    public void onPageSelected(int position) {
        SuLog.infoIf(false, TAG, "onPageSelected");
        
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            SuLog.infoIf(false, TAG, "*** key[" + i + "]: " + key);
            ContextualStumblePageFragment fragment = fragments.get(key);
            
            // For example, with fragments at 4, 5 and 6 and position 5: page 4 is paused and stops
            // loading, page 5 is resumed, and page 6 is only paused.
            if (key < position)  {
                fragment.onPause();
                fragment.stopLoading();
            } else if (key == position) {
                fragment.onResume();
            } else {
                fragment.onPause();
            }
        }
    }
    
}
