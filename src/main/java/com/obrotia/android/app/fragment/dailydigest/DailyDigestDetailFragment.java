/*
 * Shows a swipeable run of daily digest pages, one page fragment per stumble id, with a row of
 * progress markers and a numbered title. setupViews must run before setStumbleIds, which uses the
 * pager it finds. setStumbleIds installs the pager adapter and page listener, then makes sure
 * showPage runs for the opening page. Each shown page sends a view metric, records its id in
 * DailyDigestCache, reports the id as seen to the API and redraws the markers. isCustomTitle
 * defers to the page fragment currently on screen, which it finds by the tag FragmentPagerAdapter
 * gives each page.
 */
package com.obrotia.android.app.fragment.dailydigest;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.b.SharePlatform;
import com.obrotia.android.app.cache.DailyDigestCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

import java.util.ArrayList;
import java.util.List;

public class DailyDigestDetailFragment extends BaseFragment {
    private static final String TAG = DailyDigestDetailFragment.class.getSimpleName();

    private ViewPager viewPager;
    /**
     * Replaced by the list passed to setStumbleIds, and read by showPage, buildTitle and
     * updateProgress, which all index it by page position.
     */
    private List<String> stumbleIds = new ArrayList<String>();
    /**
     * Filled by setupViews with the five marker views in layout order; updateProgress reads entry
     * i for page i.
     */
    private List<View> progressViews = new ArrayList<View>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily_digest_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public void setupViews() {
        viewPager = (ViewPager) findView(R.id.daily_digest_view_pager);
        progressViews.clear();
        progressViews.add(findView(R.id.daily_digest_progress1));
        progressViews.add(findView(R.id.daily_digest_progress2));
        progressViews.add(findView(R.id.daily_digest_progress3));
        progressViews.add(findView(R.id.daily_digest_progress4));
        progressViews.add(findView(R.id.daily_digest_progress5));
    }

    public void setStumbleIds(final List<String> ids, int position) {
        SuLog.infoIf(false, TAG, "setStumbleIds - position: " + position);

        // On a null or empty list the pager gets no adapter and no page is shown.
        if (ids == null || ids.isEmpty()) {
            SuLog.infoIf(false, TAG, "*** StumbleIds are NULL or EMPTY!");
            return;
        }

        // Plain assignment, so this field and the adapter below share the caller's list instance.
        stumbleIds = ids;
        for (String id : ids) {
            SuLog.infoIf(false, TAG, "*** id: " + id);
        }

        // A new DailyDigestDetailPageFragment is built per position from the id at that index.
        // FragmentPagerAdapter tags each page it adds, and findPageFragment rebuilds that tag to
        // look the page up.
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SuLog.infoIf(false, TAG, "*** getItem: " + position);
                return DailyDigestDetailPageFragment.newInstance(ids.get(position));
            }

            @Override
            public int getCount() {
                return ids.size();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                SuLog.infoIf(false, TAG, "onPageSelected: " + position);
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                SuLog.infoIf(false, TAG, "onPageScrollStateChanged: " + state);
            }
        });

        // Moving to a nonzero item fires onPageSelected, which calls showPage. For position 0 the
        // pager is already on item 0, so no selection event fires and showPage is called directly.
        if (position > 0) {
            viewPager.setCurrentItem(position);
        } else {
            showPage(position);
        }
    }

    private void showPage(int position) {
        // Order matters only in that the title and markers need stumbleIds, which setStumbleIds
        // has already set.
        SuMetricEnum.send(MetricAction.VIEW_DIGEST_CONTENT);
        activity.setTitle(buildTitle(position));
        String id = stumbleIds.get(position);
        DailyDigestCache.add(id);
        reportSeen(id);
        updateProgress(position);
    }

    private String buildTitle(int position) {
        // The title gets the one-based page and the total; position 2 with 5 ids passes 3 and 5.
        return getString(R.string.daily_digest_detail_title, position + 1, stumbleIds.size());
    }

    /**
     * Markers up to and including the current page are selected; with 5 ids and position 2,
     * markers 0 to 2 are selected and 3 and 4 are not, and all five are made visible.
     */
    private void updateProgress(int position) {
        int count = stumbleIds.size();
        for (int i = 0; i < count; i++) {
            View view = progressViews.get(i);
            if (i <= position) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            ViewUtil.setViewVisible(view, true);
        }
    }

    @Override
    public boolean isCustomTitle() {
        SuLog.infoIf(false, TAG, "onBackKeyPressed");

        // Looks up the page on screen by its adapter tag; a page not yet added gives null and
        // falls back to the base behaviour.
        Fragment fragment = findPageFragment(viewPager, viewPager.getCurrentItem());
        if (fragment != null) {
            return ((DailyDigestDetailPageFragment)fragment).isCustomTitle();
        } else {
            return super.isCustomTitle();
        }
    }

    /**
     * Finds a page fragment of the ViewPager by the tag FragmentPagerAdapter gives it.
     */
    public Fragment findPageFragment(ViewPager viewPager, int index) {

        // With a pager id of 7 and index 2 the tag is "android:switcher:7:2".
        String tag = pageTag( viewPager.getId(), index);

        return fragmentManager.findFragmentByTag( tag );
    }

    private static String pageTag(int viewId, int index){
        return "android:switcher:" + viewId + ":" + index;
    }

    private void reportSeen(String url) {
        // Null or empty ids are not reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Sends the single id as a one-element array; the result callback only logs whether the
        // request completed.
        Registry.apiClient.reportSeenUrls(new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess item) {
                SuLog.verbose(TAG, "Report seen result: " + String.valueOf(request.isCompleted()));
            }
        }, new String[]{url}, StumbleModeUtil.createDefault(), SharePlatform.VIEW_DAILY_DIGEST.getLabel());
    }
}
