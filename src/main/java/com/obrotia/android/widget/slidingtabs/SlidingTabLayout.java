/*
 * Shows one tab per page of a ViewPager in a horizontally scrolling strip and keeps the tabs and
 * the pager in step. setViewPager rebuilds the tabs from the pager's adapter, which must be a
 * TabProvider, using either an inflated custom layout or a default bold TextView. An inner page
 * listener moves the strip and its scroll position as the pager scrolls, marks the selected tab,
 * and forwards events to an optional outside listener; a tab click sets the pager's current item.
 * Layout ids and distributeEvenly are read only while tabs are built, so set them before
 * setViewPager.
 */
package com.obrotia.android.widget.slidingtabs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrotia.android.widget.slidingtabs.interfaces.TabProvider;

/**
 * <p>
 * Horizontally scrolling tabs that follow a {@link ViewPager}.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /*
     * Content descriptions for the tabs, by position.
     */
    private SparseArray<String> tabTexts = new SparseArray<String>();

    /**
     * Pager whose adapter supplies the tabs and whose current item a tab click sets.
     */
    private ViewPager viewPager;

    /**
     * The only child of this scroll view; tabs are added to it in page order, so a tab's child
     * index equals its page position.
     */
    private final SlidingTabStrip tabStrip;

    /**
     * Optional outside listener that receives pager events after this layout has reacted to them.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * When true, each tab gets zero width and weight 1 so the strip's width is shared equally
     * between the tabs.
     */
    private boolean distributeEvenly;

    /**
     * A zero layout id means the default TextView tab is built; a zero title or icon id means that
     * view is not looked up in the inflated tab.
     */
    private int tabViewLayoutId;
    private int tabTitleId;
    private int tabIconId;

    /**
     * Pixels kept between the left edge and the selected tab when scrolling, so the area just left
     * of that tab stays in view.
     */
    private int tabScrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp converted to pixels and truncated; at density 1.5 this gives 36 pixels.
        tabScrollOffset = (int) (24 * getResources()
                .getDisplayMetrics().density);

        // The strip is created once here; setViewPager only empties and refills it.
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Takes effect at the next setViewPager call; tabs already built are not changed.
     */
    public void setTabViewIds(int viewLayoutId, int titleId) {
        this.tabViewLayoutId = viewLayoutId;
        this.tabTitleId = titleId;
    }

    /**
     * As above, with the id of the ImageView in the tab layout that shows the adapter's icon.
     */
    public void setTabViewIds(int viewLayoutId, int titleId, int iconId) {
        setTabViewIds(viewLayoutId, titleId);
        this.tabIconId = iconId;
    }

    public boolean hasTitleView() {
        return tabTitleId != 0;
    }

    public boolean hasIconView() {
        return tabIconId != 0;
    }

    public int getIconViewId() {
        return tabIconId;
    }

    /**
     * Set the {@link ViewPager} to be used by this layout.
     * 
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed even when the new pager is null, which leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already set on the pager, so outside code should register
            // through this layout's setOnPageChangeListener to keep receiving page events.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab
     * view is not set via {@link #setTabViewIds(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background so the default tab shows the platform's touch
        // feedback.
        getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        // 16dp padding on every side, for example 32 pixels at density 2.
        int padding = (int) (16 * getResources()
                .getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        // The cast fails unless the pager's adapter implements TabProvider, which also supplies
        // the titles, icons and alpha values used below.
        final TabProvider adapter = (TabProvider) viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            ImageView tabIconView = null;

            // The strip is passed as parent only so the inflated view gets matching layout params;
            // it is not attached until addView below.
            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate
                // it
                tabView = LayoutInflater.from(getContext()).inflate(
                        tabViewLayoutId, tabStrip, false);
                if (hasTitleView()) {
                    tabTitleView = (TextView) tabView.findViewById(tabTitleId);
                }
                if (hasIconView()) {
                    tabIconView = (ImageView) tabView.findViewById(tabIconId);
                }
            }

            // Without a custom layout id the default TextView becomes the tab.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A tab that is itself a TextView, such as the default one, serves as its own title
            // when no title view was found by id.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // The cast requires LinearLayout params; zero width with weight 1 gives each tab an
            // equal share of the strip.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
                        .getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            tabView.setOnClickListener(tabClickListener);
            String desc = tabTexts.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Only the pager's current page starts selected and gets the selected alpha on its
            // icon; every other tab's icon gets the unselected alpha. The adapter's drawable has
            // its alpha changed in place, so getPageIcon must return non-null whenever an icon
            // view exists.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
                // Colorize image icons for active and inactive
                if (tabIconView != null) {
                    Drawable d = adapter.getPageIcon(i);
                    d.setAlpha(adapter.getSelectedAlpha());
                    tabIconView.setImageDrawable(d);
                }
            } else if (tabIconView != null) {
                Drawable d = adapter.getPageIcon(i);
                d.setAlpha(adapter.getUnselectedAlpha());
                tabIconView.setImageDrawable(d);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Once attached, scrolls so the current page's tab is in view, with no extra offset.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indexes, including any index while the strip is empty, are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0
                || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target is the tab's left edge plus how far, in pixels, the pager has moved
            // toward the next page.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // For tab 2 with left edge 300, offset 40 and a 36-pixel margin the strip scrolls to
            // 304; tab 0 at rest scrolls to its own left edge.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure
                // we obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Bridges pager events to the strip: it tracks the scroll state so that a selection jumps the
     * strip only while the pager is idle, and passes events on to pageChangeListener.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, the value of SCROLL_STATE_IDLE, until the first state change arrives.
         */
        private int lastScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0)
                    || (position >= tabStripChildCount)) {
                return;
            }

            // Hands the page and the fraction of the way toward the next page, from 0 up to 1, to
            // the strip.
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the fraction to pixels of the current tab's width: halfway across a
            // 200-pixel tab gives 100.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
                    .getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            // Reached only for positions that have a tab, because of the early return above.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            lastScrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A drag or settle already moves the strip through onPageScrolled, so the strip jumps
            // here only when the pager is idle.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            // Exactly one tab, the new page's, ends up marked selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view's index in the strip is the page to show; a view not found in the
            // strip is ignored.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Supplies a color for a tab position; it is passed through to the strip unchanged.
     */
    public interface TabColorizer {
        int getColor(int position);
    }

}
