/*
 * Tabbed browser of interest categories. Each load reads the logged-in user's followed interests,
 * fetches the interest catalogue, prepends a Popular tab and hands the result to an
 * InterestsPagerAdapter shown in sliding tabs. refreshPending separates the first load from a
 * refresh after resume. A refresh skips reapplying the followed interests and instead restores the
 * tab that tabPageListener recorded. The callback uses both tabsAdapter and tabs, so both must
 * exist when a response arrives.
 */
package com.obrotia.android.app.fragment.list;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestsPagerAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.widget.slidingtabs.SuSlidingTabs;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuInterestList;
import com.obrotia.api.objects.datamodel.SuInterestsResponse;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

public class CategoriesFragment extends BaseFragment {
    private static final String LOG_TAG = CategoriesFragment.class.getSimpleName();

    /**
     * Set by onResumeRefresh and cleared in selectCurrentTab once the saved tab is restored.
     */
    private boolean refreshPending = false;
    private int selectedTab = 0;
    private SuSlidingTabs tabs;
    private InterestsPagerAdapter tabsAdapter;
    private PagedList<SuTopic> categories;


    /**
     * Instantiates a new instance of this fragment
     *
     * @return CategoriesFragment
     */
    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(false, LOG_TAG, "onPostViewCreated");
        setHasOptionsMenu(true);
        setupList();
    }

    /**
     * Null is ignored; otherwise the interest is toggled in the pager adapter, so setupViews must
     * already have created that adapter.
     */
    public void addCategory(SuTopic category) {
        if (category == null)
            return;

        tabsAdapter.toggleInterest(category);
    }

    private void setupList() {
        SuLog.infoIf(false, LOG_TAG, "setupList");
        loadCategories();

        tabsAdapter = new InterestsPagerAdapter(getFragmentManager());
        tabs = (SuSlidingTabs)findView(R.id.sliding_tabs);
        tabs.setOnPageChangeListener(tabPageListener);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, LOG_TAG, "refreshFragment");
        refreshPending = true;
        loadCategories();
    }

    private void loadCategories() {
        try {
            // A missing client or logged-in user raises NullPointerException here; in that case no
            // request is made and no progress is shown.
            categories = Registry.apiClient.loggedInUser.getInterests();
        } catch (NullPointerException e) {
            return;
        }

        showProgress(false);
        Registry.apiClient.getInterests(new SuRequestObserverAndroid<SuInterestsResponse>(){
            @Override
            public void onResult(ApiRequest request, SuInterestsResponse data) {
                // An incomplete request returns before the tabs are rebuilt or progress is hidden.
                if (!request.isCompleted()) {
                    return;
                }

                // A response that arrives after the fragment has left its activity is dropped,
                // since getString in buildCategories needs an attached fragment.
                if (getActivity() == null)
                    return;

                PagedList<SuInterestList> category = buildCategories(data.getPopular(), data.categories);

                tabsAdapter.setCategories(category);
                // The followed interests read before the request are applied on top of the freshly
                // built categories, on the first load only: after a resume the adapter still holds
                // them with the user's toggles.
                if (!refreshPending)
                    tabsAdapter.addSelectedInterests(categories);
                tabsAdapter.notifyDataSetChanged();
                tabs.setAdapter(tabsAdapter);

                // After a resume, the tab the user was on is selected again and the flag is
                // cleared.
                if (refreshPending)
                    selectCurrentTab();

                tabs.setupTabs();
                hideProgress();
            }
        });
    }

    /**
     * The result always has one more entry than categories, with Popular first; for example, 3
     * server categories give the tabs Popular followed by those three in server order.
     */
    private PagedList<SuInterestList> buildCategories(PagedList<SuTopic> popular, PagedList<SuInterestList> categories) {
        PagedList<SuInterestList> result = new PagedList<SuInterestList>(true);

        // add 'Popular' category
        result.add(new SuInterestList(getString(R.string.popular), popular));

        // add all other categories
        for (int i=0; i<categories.getSize(); i++) {
            result.add(categories.get(i));
        }

        return result;
    }

    private void selectCurrentTab() {
        tabs.setCurrentItem(selectedTab);
        refreshPending = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_listview_collection_base;
    }

    /**
     * Update selectedTab with the current page the user is on
     */
    private SuSlidingTabs.PageListener tabPageListener = new SuSlidingTabs.PageListener() {
        @Override
        public void onPageSelected(int position) {
            selectedTab = position;
        }
    };
}
