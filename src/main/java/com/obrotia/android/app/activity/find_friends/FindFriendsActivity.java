/*
 * Shows a three-tab screen of friend sources (address book, Facebook, Twitter fragments) with a
 * search action in the action bar. Typing at least two characters hides the tabs and sends a
 * friend search through Registry.apiClient. The reply fills the results list with at most one
 * friend, or shows a no-results message naming the query. One search at a time is tracked in
 * pendingRequest: a new query cancels the previous one, a shorter query cancels it and brings the
 * tabs back, and each callback clears it.
 */
package com.obrotia.android.app.activity.find_friends;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseTabActivity;
import com.obrotia.android.app.adapters.FriendsAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.find_friends.FindFriendsAddressBookFragment;
import com.obrotia.android.app.fragment.find_friends.FindFriendsFacebookFragment;
import com.obrotia.android.app.fragment.find_friends.FindFriendsTwitterFragment;
import com.obrotia.android.app.model.ModelFriend;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuUserEntry;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsActivity extends BaseTabActivity
{
    private static final String TAG = FindFriendsActivity.class.getSimpleName();

    private MenuItem searchMenuItem;
    private SearchView searchView;

    private FriendsAdapter resultsAdapter;
    private ListView resultsListView;
    /**
     * The search in flight, or null; set in searchFriends and cleared by its callbacks or when the
     * query drops below two characters.
     */
    private ApiRequest pendingRequest;
    private View emptyLayout;
    private TextView emptyText;

    private BaseTabAdapter tabAdapter;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, FindFriendsActivity.class);
        activity.startActivity(intent);
    }

    @Override protected int getLayoutId()
    {
        return R.layout.activity_find_friends;
    }

    /**
     * The results list, adapter and empty-state views are looked up here and used by the search
     * listener and the show methods, so those must not run before onCreate.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        resultsListView = (ListView) findViewById(R.id.find_friends_search_list_view);
        resultsAdapter = new FriendsAdapter(this);
        resultsListView.setAdapter(resultsAdapter);

        emptyLayout = findViewById(R.id.find_friends_search_empty_layout);
        emptyText = (TextView) findViewById(R.id.find_friends_search_empty_text);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_find_friends_search, menu);
        // searchMenuItem is assigned only here, so showSearch needs the options menu to have been
        // created first.
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint(getString(R.string.menu_find_friends_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Returning false leaves the submit to the SearchView's default handling; the search
            // itself runs while typing.
            @Override public boolean onQueryTextSubmit(String s)
            {
                SuLog.debug(false, TAG, "onQueryTextSubmit: " + s);
                return false;
            }

            @Override public boolean onQueryTextChange(String query)
            {
                SuLog.debug(false, TAG, "onQueryTextChange: " + query);

                // only search with 2 or more characters
                if (query.length() >= 2)
                {

                    // Two or more characters, e.g. "jo", switch from the tabs to the results list
                    // before the request goes out.
                    slidingTabs.setVisibility(View.GONE);
                    resultsListView.setVisibility(View.VISIBLE);
                    searchFriends(query);
                }
                else
                {
                    // Cancelling here and clearing the list means no stale results remain when the
                    // user types past two characters again; the empty layout is hidden too, so the
                    // tabs show alone.
                    if (pendingRequest != null)
                    {
                        pendingRequest.cancel();
                        pendingRequest = null;
                    }

                    slidingTabs.setVisibility(View.VISIBLE);
                    resultsListView.setVisibility(View.GONE);
                    resultsAdapter.setFriends(new ArrayList<ModelFriend>());
                    emptyLayout.setVisibility(View.GONE);
                }
                // Returning false lets the SearchView run its own default action as well.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Set only when the search item is tapped while collapsed; every other case, including
        // tapping it while already expanded, goes to the superclass.
        boolean handled = false;

        // Handle actions
        switch (item.getItemId())
        {
            case R.id.search:
            {
                // Show search at action bar if not already showing search
                if (!item.isActionViewExpanded())
                {
                    showSearch();
                    handled = true;
                }
            }
            break;
        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override protected BaseTabAdapter createAdapter()
    {
        // The adapter and its three fragments are built once and cached, so later calls return the
        // same instances.
        if (tabAdapter == null)
        {
            tabAdapter = new FindFriendsTabAdapter(getFragmentManager());
        }
        return tabAdapter;
    }

    @Override protected void onTabSelected(int position)
    {
        // Positions follow the fragment order in FindFriendsTabAdapter (0 contacts, 1 Facebook, 2
        // Twitter); any other position sends no metric.
        switch (position)
        {
            case 0:
                SuMetricEnum.send(MetricAction.TAP_FF_CONNECT_CONTACTS);
                break;
            case 1:
                SuMetricEnum.send(MetricAction.TAP_FF_CONNECT_FACEBOOK);
                break;
            case 2:
                SuMetricEnum.send(MetricAction.TAP_FF_CONNECT_TWITTER);
                break;
        }

    }

    @Override protected void configureTabs()
    {
        slidingTabs.setTabViewIds(R.layout.layout_custom_tab_icon, 0, android.R.id.icon);
    }

    public void showSearch()
    {
        SuLog.debug(false, TAG, "show");
        // Expands only when collapsed, so repeated calls do nothing after the first.
        if (!searchMenuItem.isActionViewExpanded())
            searchMenuItem.expandActionView();

    }

    private void searchFriends(final String query)
    {
        SuLog.debug(false, TAG, "generateSearchInterestsGroup");

        // Cancels the earlier search so an older reply cannot overwrite results for this query;
        // pendingRequest is then replaced by the new request.
        if (pendingRequest != null)
        {
            SuLog.debug(false, TAG, "*** cancelling request");
            pendingRequest.cancel();
        }

        // The query goes in as the last argument after the callback; both callbacks cast the reply
        // to SuUserEntry, so a reply of any other type throws ClassCastException.
        pendingRequest = Registry.apiClient.searchFriend(new SuRequestObserverResultAndroid(this)
        {
            @Override public void onSuccess(ApiRequest r, SuDataModel result)
            {
                onResultSuccess(r, (SuUserEntry) result);
            }

            @Override public void onFailure(ApiRequest r, SuDataModel result)
            {
                onResultFailed(r, (SuUserEntry) result);
            }

            public void onResultSuccess(ApiRequest r, SuUserEntry result)
            {
                SuLog.debug(false, TAG, "*** onResultSuccess[searchFriend]");
                pendingRequest = null;

                // Updates the screen only while the box still holds two or more characters; once
                // the user shortens the query, onQueryTextChange has restored the tabs, and this
                // guard keeps a late reply from hiding them again.
                if (searchView.getQuery() == null || searchView.getQuery().toString().length() >= 2)
                {
                    List<ModelFriend> items = new ArrayList<ModelFriend>();

                    // A null user gives an empty list and so the no-results message; otherwise the
                    // list holds exactly one friend.
                    if (result != null)
                    {
                        items.add(new ModelFriend(result));
                    }
                    resultsAdapter.setFriends(items);

                    if (items.isEmpty())
                    {
                        showNoResults(query);
                    }
                    else
                    {
                        showSearchResults();
                    }
                }
            }

            public void onResultFailed(ApiRequest r, SuUserEntry result)
            {
                SuLog.debug(false, TAG, "*** onResultFailed[searchFriend]");
                pendingRequest = null;

                if (searchView.getQuery() == null || searchView.getQuery().toString().length() >= 2)
                {
                    resultsAdapter.setFriends(new ArrayList<ModelFriend>());
                    // A failure is shown the same way as no match, with the message built from the
                    // query this request was sent with, which may differ from the box's current
                    // text.
                    showNoResults(query);
                }

            }
        }, query);
    }

    /**
     * List shown, tabs and empty layout hidden; showNoResults is the counterpart with the list
     * hidden and the empty layout shown.
     */
    public void showSearchResults()
    {
        SuLog.debug(false, TAG, "showEmptySearchView");
        slidingTabs.setVisibility(View.GONE);
        resultsListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showNoResults(String query)
    {
        SuLog.debug(false, TAG, "showEmptySearchView");
        slidingTabs.setVisibility(View.GONE);
        resultsListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // The query fills the placeholder in find_friends_error_no_search_contacts.
        emptyText.setText(getString(R.string.find_friends_error_no_search_contacts, query));
    }

    /**
     * An inner class rather than a static one, because it loads its icons through the enclosing
     * activity.
     */
    public class FindFriendsTabAdapter extends BaseTabActivity.BaseTabAdapter
    {
        /**
         * fragments and icons are parallel arrays indexed by tab position; getItem and getPageIcon
         * accept only 0 to 2 and throw ArrayIndexOutOfBoundsException for anything else.
         */
        private Fragment[] fragments = new Fragment[3];
        private Drawable[] icons;

        public FindFriendsTabAdapter(FragmentManager fm)
        {
            super(fm);
            fragments[0] = new FindFriendsAddressBookFragment();
            fragments[1] = new FindFriendsFacebookFragment();
            fragments[2] = new FindFriendsTwitterFragment();

            // create icons
            icons = new Drawable[3];
            // Context.getDrawable(int) needs API level 21 or later.
            icons[0] = FindFriendsActivity.this.getDrawable(R.drawable.ic_contacts);
            icons[1] = FindFriendsActivity.this.getDrawable(R.drawable.ic_facebook);
            icons[2] = FindFriendsActivity.this.getDrawable(R.drawable.ic_twitter);
        }

        @Override public int getCount()
        {
            return fragments.length;
        }

        @Override public Drawable getPageIcon(int position)
        {
            return icons[position];
        }

        @Override public Fragment getItem(int i)
        {
            return fragments[i];
        }

    }
}
