/*
 * Combines a ViewPager and a SlidingTabLayout inflated from one layout into a single widget
 * configured from XML attributes. The caller sets a TabProvider adapter with setAdapter and then
 * calls setupTabs; the order matters because the tabs are built from the pager's adapter. On each
 * page selection the tabs that have icons are redrawn with the selected or unselected alpha, and
 * then the outside PageListener is told.
 */
package com.obrotia.android.widget.slidingtabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.widget.R;
import com.obrotia.android.widget.slidingtabs.interfaces.BaseOnPageChangeListener;
import com.obrotia.android.widget.slidingtabs.interfaces.TabProvider;
import com.obrotia.android.widget.util.TextUtil;

public class SuSlidingTabs extends FrameLayout {

    public interface PageListener {
        PageListener NONE = new PageListener() {
            @Override
            public void onPageSelected(int position) {

            }
        };

        void onPageSelected(int position);
    }

    /**
     * Defaults to a no-op listener so selections can be forwarded without a null check.
     */
    private PageListener pageChangeListener = PageListener.NONE;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabProvider adapter;
    /**
     * The tab layout's single child, the container holding one view per tab, read once after
     * inflation.
     */
    private ViewGroup tabStrip;

    public SuSlidingTabs(Context context) {
        super(context);
        init(context, null);
    }

    public SuSlidingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SuSlidingTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the pager and tab layout into this frame; the ids looked up next must exist in
        // that layout.
        inflate(getContext(), R.layout.widget_su_tabs, this);
        viewPager = (ViewPager) findViewById(R.id.su_sliding_tabs_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.su_sliding_tabs);
        tabStrip = (ViewGroup) tabLayout.getChildAt(0);

        boolean allCaps = false;
        boolean allCapsWrap = false;

        if (attrs != null) {
            // Attributes are read only when the view comes from XML; instances built in code keep
            // the defaults and the plain tab layout.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuSlidingTabs);

            int pageMargin = a.getInteger(R.styleable.SuSlidingTabs_pageMargin,
                    0);
            int indicatorColor = a
                    .getInteger(R.styleable.SuSlidingTabs_tabIndicatorColor,
                            Color.WHITE);
            Drawable background = a.getDrawable(R.styleable.SuSlidingTabs_tabBackground);

            allCaps = a.getBoolean(R.styleable.SuSlidingTabs_tabTextAllCaps,
                    false);
            allCapsWrap = a.getBoolean(R.styleable.SuSlidingTabs_tabTextAlLCapsWrap,
                    false);
            a.recycle();

            setPageMargin(pageMargin);
            setSelectedIndicatorColors(indicatorColor);
            setTabBackgroundResource(background);
        }

        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        // The wrapping caps layout wins if both flags are set; every variant uses
        // android.R.id.text1 as the title view and sets no icon view.
        if (allCapsWrap) {
            tabLayout.setTabViewIds(R.layout.layout_custom_tab_caps_wrap,
                    android.R.id.text1);
        } else if (allCaps) {
            tabLayout.setTabViewIds(R.layout.layout_custom_tab_caps,
                    android.R.id.text1);
        } else {
            tabLayout.setTabViewIds(R.layout.layout_custom_tab,
                    android.R.id.text1);
        }

        // Refreshes icons before the outside listener sees the new page; the other pager events
        // are left to the BaseOnPageChangeListener base.
        tabLayout.setOnPageChangeListener(new BaseOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
                pageChangeListener.onPageSelected(position);
            }
        });
    }

    /**
     * Runs over every built tab; before setupTabs the strip is empty and nothing happens.
     */
    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            updateTab(i, tabStrip.getChildAt(i));
        }
    }

    private void updateTab(int position, View tabView) {
        boolean isSelected = position == viewPager.getCurrentItem();
        // Tabs whose adapter icon is null are left unchanged.
        Drawable d = adapter.getPageIcon(position);
        if (d != null) {
            // A TextView tab shows the icon as text built by TextUtil.createTabIcon with the
            // chosen alpha; otherwise the configured icon view gets the drawable with its alpha
            // set directly.
            if (TextView.class.isInstance(tabView)) {
                TextView tabTitleView = (TextView) tabView;
                if (isSelected) {
                    tabTitleView.setText(TextUtil.createTabIcon(d,
                            adapter.getSelectedAlpha()));
                } else {
                    tabTitleView.setText(TextUtil.createTabIcon(d,
                            adapter.getUnselectedAlpha()));
                }
            } else if (tabLayout.hasIconView()) {
                // When an icon id is set, that view must exist inside each tab layout.
                ImageView tabIconView = (ImageView) tabView.findViewById(tabLayout.getIconViewId());
                if (isSelected) {
                    d.setAlpha(adapter.getSelectedAlpha());
                } else {
                    d.setAlpha(adapter.getUnselectedAlpha());
                }
                tabIconView.setImageDrawable(d);
            }
        }
    }

    public void setOnPageChangeListener(PageListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setAdapter(PagerAdapter adapter) {
        // Only TabProvider adapters are accepted; any other PagerAdapter throws.
        if (adapter instanceof TabProvider) {
            this.adapter = (TabProvider) adapter;
        } else {
            throw new RuntimeException(
                    "adapter must implement SlidingTabsAdapterInterface");
        }
        // The provider is given the pager before the pager is given the adapter.
        this.adapter.setViewPager(viewPager);
        viewPager.setAdapter(adapter);
    }

    /**
     * Must follow setAdapter, since the tab layout casts and reads the pager's adapter; calling it
     * again rebuilds the tabs.
     */
    public void setupTabs() {
        tabLayout.setViewPager(viewPager);
    }

    public void setTabBackgroundResource(Drawable background) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            tabLayout.setBackground(background);
        } else {
            tabLayout.setBackgroundDrawable(background);
        }
    }

    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setDistributeEvenly(boolean should) {
        tabLayout.setDistributeEvenly(should);
    }

    public void setSelectedIndicatorColors(int colorRes) {
        tabLayout.setSelectedIndicatorColors(colorRes);
    }

    public void setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
    }

    public void setTabViewIds(@LayoutRes int viewLayoutId, int titleId) {
        tabLayout.setTabViewIds(viewLayoutId, titleId);
    }

    public void setTabViewIds(@LayoutRes int viewLayoutId, int titleId, int iconId) {
        tabLayout.setTabViewIds(viewLayoutId, titleId, iconId);
    }

    /**
     * Does the same as setCurrentPage.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }
}
