/*
 * Builds a stumble-mode picker: a header of fixed modes, a section of the user's interests, a
 * section of popular interests the user lacks, and a keyword search that swaps the list for
 * autocomplete results. setupViews creates the views, adapters and shared title and expand rows,
 * then loadInterests starts one aggregate request. Its results are cached and turned into list
 * rows by generateNavigationItems. loadPending stays true until that request first succeeds, and
 * until then list rebuilds and search input are ignored. Both lists use ModeListAdapter, and
 * header clicks launch StumbleActivity with a mode built from a type number and a label.
 */
package com.obrotia.android.app.fragment.actionbar;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.ModelModeAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.OptionsMenuFragment;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.listitems.mode.ModeSearchListItem;
import com.obrotia.android.app.listitems.mode.ModeSwitchPopularExpandItem;
import com.obrotia.android.app.listitems.mode.ModeSwitchPopularItem;
import com.obrotia.android.app.listitems.mode.ModeSwitchTitleItem;
import com.obrotia.android.app.listitems.mode.ModeSwitchUserInterestExpandItem;
import com.obrotia.android.app.listitems.mode.ModeSwitchUserInterestItem;
import com.obrotia.android.app.model.ModelMode;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.android.app.model.ModelSearch;
import com.obrotia.android.app.model.ModelSearchData;
import com.obrotia.android.app.request.BaseAggregateRequestObserver;
import com.obrotia.android.app.request.ModeSwitcherRequest;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.SuCategories;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuInterestsResponse;
import com.obrotia.api.objects.datamodel.SuKeyword;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the six header mode buttons registered in setupViews; see
 * onClick.
 */
public class StumbleModeSwitcherFragment extends OptionsMenuFragment implements View.OnClickListener {
    private static final String TAG = "StumbleModeSwitcherFragment";

    /**
     * Overwritten in setupViews from an integer resource, so this default only holds before views
     * are set up; it is the column count handed to groupInterests.
     */
    private int popularColumnCount = 2; // default to 2 columns
    /**
     * Starts true and is set false only when the load observer sees a completed request; nothing
     * sets it back to true.
     */
    private boolean loadPending = true;
    /**
     * Cached rows for the user's interests; each rebuild rereads them from the logged-in user and
     * keeps the previous value when that read throws.
     */
    private List<ModelMode> userInterestModes;
    /**
     * Grouped popular rows, recomputed from popularInterests by generatePopularInterestsGroup on
     * every rebuild.
     */
    private List<ModelMode> popularInterestModes;

    // view holders
    private View loadingView;
    private View loadingProgressBar;
    private View errorView;
    private View searchContainer;
    private ListView modeListView;
    private ListView searchListView;

    // adapters
    private ModeListAdapter modeAdapter;
    private ModeListAdapter searchAdapter;

    // search related
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * The autocomplete request in flight, or null; a new query cancels it, and both result
     * callbacks set it back to null.
     */
    private ApiRequest searchRequest;

    /**
     * Popular summaries from the last successful load; they are filtered again against the user's
     * current interests on each rebuild.
     */
    private List<ModelPageSummary> popularInterests;

    // mode item instances
    private ModelMode myInterestsTitle;
    private ModelMode discoverInterestsTitle;
    /**
     * The expand rows are fields so their expanded state survives rebuilds; in this class only
     * showSearch changes it, resetting both to collapsed.
     */
    private ModelMode expandUserInterests;
    private ModelMode expandPopularInterests;
    private ModelMode searchResultsTitle;

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mode_switcher;
    }

    /**
     * Rebuilds the rows on every resume so interest changes made elsewhere appear; before the
     * first load succeeds the call returns at once because of loadPending.
     */
    @Override
    protected void onResumeRefresh() {
        SuLog.debug(false, TAG, "refreshFragment");

        super.onResumeRefresh();

        generateNavigationItems();
    }

    ///////////////////////////////////////////////////////////////////////////
    // VIEW SETUP
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setupViews() {
        // Runs once the views exist and ends by starting the load, so everything the load callback
        // touches, including the title and expand rows, is created above that call.
        SuLog.debug(false, TAG, "onPostViewCreated");

        // attach activity reference to list items
        userInterestItem.setActivity(getActivity());
        popularInterestItem.setActivity(getActivity());
        searchKeywordItem.setActivity(getActivity());

        // Integer resources can vary by device configuration, so the popular grid's column count
        // is read from one instead of keeping the default.
        popularColumnCount = getResources().getInteger(R.integer.mode_switcher_popular_card_column_count);
        SuLog.debug(false, TAG, "*** mPopularColumnCount: " + popularColumnCount);

        // find references
        loadingView = findView(R.id.mode_switcher_loading);
        loadingProgressBar = findView(R.id.mode_switcher_loading_progress_bar);
        errorView = findView(R.id.mode_switcher_error);
        searchContainer = findView(R.id.mode_switcher_search);
        modeListView = (ListView) findView(R.id.mode_switcher_listview);
        searchListView = (ListView) findView(R.id.mode_search_listview);

        // set up listviews
        modeAdapter = new ModeListAdapter(appContext);
        searchAdapter = new ModeListAdapter(appContext);

        // register click listeners on special items
        expandUserInterestsItem.setClickListener(mOnExpandInterestsListener);
        // Both expand items share one listener, which only rebuilds the rows from the current
        // expanded state.
        expandPopularInterestsItem.setClickListener(mOnExpandInterestsListener);

        // inflate the navigation header
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mode_switcher_mode_list, null);
        // Each header button routes to this fragment's onClick, which maps the view id to a
        // stumble mode.
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_all_interests), this);
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_activity), this);
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_photos), this);
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_video), this);
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_trending), this);
        ViewUtil.setOnClickListenerSafe(header.findViewById(R.id.search_interests_modes_news), this);
        // Added before setAdapter, which older ListView versions require for header views; the
        // false flag keeps the header from being selectable as a list row.
        modeListView.addHeaderView(header, "header_mode", false);

        // create the title and expand items
        myInterestsTitle = new ModelMode(
            ModelMode.ModeType.TITLE,
            getString(R.string.selector_menu_modes_my_interests));
        discoverInterestsTitle = new ModelMode(
            ModelMode.ModeType.TITLE,
            getString(R.string.selector_menu_modes_discover_new_interests));
        expandUserInterests = new ModelMode(
            ModelMode.ModeType.EXPAND_USER_INTERESTS,
            getString(R.string.selector_menu_modes_see_all_interests));
        expandPopularInterests = new ModelMode(
            ModelMode.ModeType.EXPAND_POPULAR_INTERESTS,
            getString(R.string.selector_menu_modes_see_more_interests));

        // search results title
        searchResultsTitle = new ModelMode(
            ModelMode.ModeType.TITLE,
            getString(R.string.selector_menu_modes_search_results));

        modeListView.setAdapter(modeAdapter);
        searchListView.setAdapter(searchAdapter);
        // Started last because the load callback calls generateNavigationItems, which adds the
        // title and expand rows created just above.
        loadInterests();
    }

    /**
     * Shows the loading state and starts the request; the retry button calls it again, which hides
     * the error view and brings the spinner back.
     */
    private void loadInterests() {
        SuLog.debug(false, TAG, "loadInterests");

        modeListView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        // Results reach onRequestCompleted and are held in the observer's own fields; only
        // onFinished copies them into the fragment, so a failed load leaves the fragment's cached
        // data unchanged.
        ModeSwitcherRequest.createAndStart(new BaseAggregateRequestObserver() {
            private ApiRequest request;
            private List<ModelMode> modes;
            private List<ModelPageSummary> pageSummaries;

            @Override
            public void onFinished() {
                SuLog.debug(false, TAG, "onFinishRequest");

                // Stops once the fragment is destroyed, so the views of a dead fragment are never
                // touched.
                if (isDestroyed()) {
                    return;
                }

                // Success is decided by the last request passed to onRequestCompleted.
                if (request.isCompleted()) {
                    // update the ui to reflect request result
                    loadPending = false;
                    modeListView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);

                    // set the cached data to screens
                    userInterestModes = modes;
                    popularInterests = pageSummaries;
                    generateNavigationItems();
                } else {
                    // On failure the spinner is swapped for the error view while the list stays
                    // invisible.
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);

                    // Each failure sets a fresh retry listener, and a retry reruns the whole load
                    // from the start.
                    errorView.findViewById(R.id.mode_switcher_error_retry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuLog.debug(false, TAG, "mLoadingErrorView - onClick");

                            loadInterests();
                        }
                    });
                }
            }

            @Override
            public void onRequestCompleted(ApiRequest apiRequest, SuDataModel suDataModel) {
                SuLog.debug(false, TAG, "postResult");

                // Each result overwrites this reference, so the last one to arrive is the one
                // onFinished checks.
                request = apiRequest;

                // store the most up-to-date result into temp cache
                if (suDataModel instanceof SuUser) {
                    // The interest list is taken from the shared client's logged-in user, not from
                    // suDataModel, and is sorted by name in place; a null along that chain is
                    // caught and leaves modes unset.
                    try {
                        Registry.apiClient.loggedInUser.interests.sort(SuTopic.byName);
                        modes = ModelMode.fromInterests(Registry.apiClient.loggedInUser.interests);
                    } catch (NullPointerException e) {
                        SuLog.debug(false, TAG, "postResult failed to update mTempUserInterests");
                    }
                } else if (suDataModel instanceof SuInterestsResponse) {
                    // Popular topics are only wrapped here; dropping the ones the user already has
                    // waits until the rows are built.
                    pageSummaries = ModelPageSummary.wrapAll(((SuInterestsResponse) suDataModel).getPopular());
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // DATA TRANSFORMATION
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Builds the list of modes shown in the switcher, adding title and expand items as needed.
     */
    private void generateNavigationItems() {
        // Called after the load, on resume, on expand clicks and from showSearch; each call builds
        // the whole row list from scratch and replaces the adapter's models.
        SuLog.debug(false, TAG, "generateNavigationItems");

        if (loadPending) {
            SuLog.debug(false, TAG, "*** Load pending. Ignored!");
            return;
        }

        // build up the current view mode
        List<ModelMode> modes = new ArrayList<>();

        // my interests section
        try {
            // reload the user interests first
            Registry.apiClient.loggedInUser.interests.sort(SuTopic.byName);
            // Rereading on each rebuild keeps the section in step with the current user; if the
            // user or the list is null, the previously cached userInterestModes are used.
            userInterestModes = ModelMode.fromInterests(Registry.apiClient.loggedInUser.interests);
        } catch (NullPointerException e) {
            SuLog.debug(false, TAG, "*** Unable to get current user interests");
        }

        if (userInterestModes != null && !userInterestModes.isEmpty()) {
            int userInterestSize = userInterestModes.size();
            int userInterestDisplaySize = 0;
            if (expandUserInterests.isExpanded()) {
                // show all
                userInterestDisplaySize = userInterestSize;
            } else {
                // Collapsed, at most 8 interests are shown.
                userInterestDisplaySize = Math.min(8, userInterestSize);
            }

            SuLog.debug(false, TAG, "*** userInterestSize: " + userInterestSize);
            SuLog.debug(false, TAG, "*** userInterestDisplaySize: " + userInterestDisplaySize);

            modes.add(myInterestsTitle);

            // with exactly 9 interests all are shown, since no expand item is added
            for (int idx = 0; idx < (userInterestSize == 9 ? userInterestSize : userInterestDisplaySize); idx++) {
                modes.add(userInterestModes.get(idx));
            }

            // Worked cases: 5 interests give the title plus 5 rows; 9 give the title plus all 9;
            // 12 collapsed give the title, 8 rows and the expand item; 12 expanded give the title,
            // 12 rows and the expand item.
            if (userInterestSize > 9) {
                modes.add(expandUserInterests);
            }
        }

        // discover interests section
        generatePopularInterestsGroup();

        // The popular group was just recomputed, so topics the user has added since the last
        // rebuild are already left out.
        if (!popularInterestModes.isEmpty()) {
            modes.add(discoverInterestsTitle);

            int popularSize = popularInterestModes.size();
            int popularDisplaySize = 0;
            if (expandPopularInterests.isExpanded()) {
                // show all
                popularDisplaySize = popularSize;
            } else {
                // Collapsed, at most 2 grouped entries show: 5 entries give the title, 2 entries
                // and the expand item; exactly 2 give the title and both with no expand item; 5
                // expanded give the title, 5 entries and the expand item.
                popularDisplaySize = Math.min(2, popularSize);
            }

            SuLog.debug(false, TAG, "*** popularInterests: " + popularSize);
            SuLog.debug(false, TAG, "*** popularInterestDisplayRowCount: " + popularDisplaySize);

            for (int idx = 0; idx < popularDisplaySize; idx++) {
                modes.add(popularInterestModes.get(idx));
            }

            if (popularSize > 2) {
                modes.add(expandPopularInterests);
            }
        }

        // update the adapter
        modeAdapter.setModels(modes);
    }

    /**
     * Filters the cached popular summaries down to valid topics the user lacks, then groups them
     * with popularColumnCount for display.
     */
    private void generatePopularInterestsGroup() {
        SuLog.debug(false, TAG, "generatePopularInterestsGroup");

        SuLog.debug(false, TAG, "*** mPopularInterestsList.size(): " + popularInterests.size());

        PagedList<SuTopic> topics = new PagedList<>(true);
        for (int idx = 0; idx < popularInterests.size(); idx++) {
            ModelPageSummary summary = popularInterests.get(idx);
            try {
                // isValidTopic is checked before hasInterest so only summaries with a valid topic
                // are looked up. Topics the user already has are left out. A NullPointerException
                // skips only this summary, and the loop goes on.
                if (summary.isValidTopic() && !Registry.apiClient.loggedInUser.hasInterest(summary.getTopicId())) {
                    topics.add(summary.getPage());
                }
            } catch (NullPointerException e) {
                SuLog.debug(false, TAG, "interest check failed");
            }
        }

        popularInterestModes = ModelMode.groupInterests(topics, popularColumnCount);
    }

    /**
     * Starts an autocomplete request for the query and fills the search list on success; any
     * request still in flight is cancelled first, so only the newest query has a live request.
     */
    private void generateSearchInterestsGroup(String query) {
        SuLog.debug(false, TAG, "generateSearchInterestsGroup");

        if (searchRequest != null) {
            SuLog.debug(false, TAG, "*** cancelling request");
            searchRequest.cancel();
        }

        // The observer is built with this fragment; on failure the search rows are left as they
        // were.
        searchRequest = Registry.apiClient.autocompleteExplore(new SuRequestObserverResultAndroid<SuCategories>(this) {
            @Override
            public void onSuccess(ApiRequest request, SuCategories categories) {
                SuLog.debug(false, TAG, "*** onResultSuccess[getKeywordAutoComplete]");

                List<ModelMode> modes = new ArrayList<>();
                // The title row is first in every result, even when no keyword has a title.
                modes.add(searchResultsTitle);
                PagedList<SuKeyword> keywords = categories.getDefaultKeywords();
                for (int idx = 0; idx < keywords.getSize(); idx++) {
                    ModelSearchData data = new ModelSearchData(keywords.get(idx));
                    // Keywords without a title are dropped.
                    if (data.hasTitle()) {
                        modes.add(new ModelSearch(data));
                    }
                }
                searchAdapter.setModels(modes);
                searchRequest = null;
            }

            @Override
            public void onFailure(ApiRequest request, SuCategories categories) {
                SuLog.debug(false, TAG, "*** onResultFailed[getKeywordAutoComplete]");

                searchRequest = null;
            }
        }, query);
    }

    ///////////////////////////////////////////////////////////////////////////
    // SEARCH SETUP
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When the fragment isn't attached, nothing is inflated and searchItem and searchView stay
        // unset.
        if (!isAdded()) {
            return;
        }

        inflater.inflate(R.menu.menu_stumble_search, menu);
        this.searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.interests_search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SuLog.debug(false, TAG, "onQueryTextSubmit: " + query);
                // Returning false leaves submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SuLog.debug(false, TAG, "onQueryTextChange: " + newText);

                // Until the first load succeeds, typing switches no view and starts no request.
                if (loadPending) {
                    SuLog.debug(false, TAG, "*** Load pending. Ignore.");
                    return false;
                }

                // Two or more characters switch to the search list and query: "ab" searches, while
                // "a" or an empty field returns to the mode list and empties the old results.
                if (newText.length() >= 2) {
                    modeListView.setVisibility(View.INVISIBLE);
                    searchContainer.setVisibility(View.VISIBLE);
                    generateSearchInterestsGroup(newText);
                } else {
                    modeListView.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.INVISIBLE);
                    searchAdapter.setModels(new ArrayList<ModelMode>());
                }

                return false;
            }
        });

        // Expanding shows the root_search view and the menu item, and collapsing hides both, so
        // the item is visible only while search is open.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                findView(R.id.root_search).setVisibility(View.VISIBLE);
                searchItem.setVisible(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                findView(R.id.root_search).setVisibility(View.INVISIBLE);
                searchItem.setVisible(false);
                return true;
            }
        });

        // Hidden at start; showSearch is what expands it and makes it visible.
        searchItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Only an unexpanded item opens search here; once it is expanded, the selection falls
            // through to the superclass.
            if (!item.isActionViewExpanded()) {
                showSearch();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns at once if search is already open; otherwise it resets both sections to collapsed
     * and rebuilds the rows before expanding the search item.
     */
    public void showSearch() {
        SuLog.debug(false, TAG, "show");

        // already showing search
        if (searchItem.isActionViewExpanded()) {
            return;
        }

        // collapse the expanded sections before showing the search view
        expandUserInterests.setExpanded(false);
        expandPopularInterests.setExpanded(false);
        generateNavigationItems();

        searchItem.expandActionView();
        // Clearing focus keeps the query field from being focused right after it opens.
        searchView.clearFocus();
    }

    @Override
    public boolean isCustomTitle() {
        // Reports a custom title while search is open, and false before the menu has been created.
        return searchItem != null ? searchItem.isActionViewExpanded() : false;
    }

    @Override
    public void onClick(View v) {
        SuLog.debug(false, TAG, "onClick");

        // Ids other than the six header buttons leave stumbleMode null and start nothing; each
        // numeric type is passed to StumbleModeUtil together with its label string.
        SuStumbleMode stumbleMode = null;
        switch (v.getId()) {
            case R.id.search_interests_modes_photos:
                stumbleMode = StumbleModeUtil.createWithType(2, getString(R.string.selector_menu_modes_photos));
                break;

            case R.id.search_interests_modes_video:
                stumbleMode = StumbleModeUtil.createWithType(3, getString(R.string.selector_menu_modes_videos));
                break;

            case R.id.search_interests_modes_news:
                stumbleMode = StumbleModeUtil.createWithType(8, getString(R.string.selector_menu_modes_news));
                break;

            case R.id.search_interests_modes_activity:
                stumbleMode = StumbleModeUtil.createWithType(11, getString(R.string.selector_menu_modes_activity));
                break;

            case R.id.search_interests_modes_trending:
                stumbleMode = StumbleModeUtil.createWithType(12, getString(R.string.selector_menu_modes_trending));
                break;

            case R.id.search_interests_modes_all_interests:
                stumbleMode = StumbleModeUtil.createWithType(0, getString(R.string.selector_menu_modes_all_interests));
        }

        if (stumbleMode != null) {
            StumbleActivity.start(getActivity(), stumbleMode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // COMPONENTS
    ///////////////////////////////////////////////////////////////////////////

    public class ModeListAdapter extends ModelModeAdapter {

        /**
         * Inner and non-static so getView can reach the fragment's list item fields; both the mode
         * list and the search list use it.
         */
        public ModeListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuLog.verboseIf(false, TAG, "getView: " + position);

            // One item object per type serves every row of that type in both lists; per-row data
            // goes in through createView and bindModel.
            BaseListItem item = null;
            ModelMode m = models.get(position);
            SuLog.verboseIf(false, TAG, "*** type: " + m.getType().name());

            switch (m.getType()) {
                case TITLE:
                    item = titleItem;
                    break;
                case USER_INTEREST:
                    item = userInterestItem;
                    break;
                case POPULAR_INTEREST:
                    item = popularInterestItem;
                    break;
                case EXPAND_USER_INTERESTS:
                    item = expandUserInterestsItem;
                    break;
                case EXPAND_POPULAR_INTERESTS:
                    item = expandPopularInterestsItem;
                    break;
                case SEARCH_KEYWORD:
                    item = searchKeywordItem;
                    break;
            }

            if (item != null) {
                // createView receives convertView and may reuse it, and bindModel then fills the
                // returned view with this row's model.
                convertView = item.createView(context, convertView, parent, m);
                item.bindModel(context, convertView, m);

                return convertView;
            } else {
                // Returned when no case matches, giving the row an empty view.
                return new FrameLayout(StumbleModeSwitcherFragment.this.getActivity());
            }
        }
    }

    /**
     * Rebuilds rows only, reading whatever expanded state the expand rows hold when it runs.
     */
    private View.OnClickListener mOnExpandInterestsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SuLog.debug(false, TAG, "mOnExpandInterestsListener - onToggleClicked");
            generateNavigationItems();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // LIST ITEMS
    ///////////////////////////////////////////////////////////////////////////

    private final ModeSwitchTitleItem titleItem = new ModeSwitchTitleItem();
    /**
     * Field initializers run when the fragment is constructed, so these objects exist before
     * setupViews attaches the activity to three of them.
     */
    private final ModeSwitchUserInterestItem userInterestItem = new ModeSwitchUserInterestItem();
    private final ModeSwitchPopularItem popularInterestItem = new ModeSwitchPopularItem();
    private final ModeSwitchUserInterestExpandItem expandUserInterestsItem = new ModeSwitchUserInterestExpandItem();
    private final ModeSwitchPopularExpandItem expandPopularInterestsItem = new ModeSwitchPopularExpandItem();
    private final ModeSearchListItem searchKeywordItem = new ModeSearchListItem();
}
