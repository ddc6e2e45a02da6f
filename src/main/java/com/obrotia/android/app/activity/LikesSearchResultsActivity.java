/*
 * Shows search results over one user's likes. Each ACTION_SEARCH intent, whether it arrives at
 * creation or at the running instance, puts a results fragment for that query and user id into the
 * likes container. The query and user id are kept in fields so the options menu can rebuild the
 * SearchView with them. The view sends the user id back as app search data, so a new search keeps
 * the same user.
 */
package com.obrotia.android.app.activity;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.list.BaseCollectionFragment;
import com.obrotia.android.app.fragment.list.LikesSearchResultsCollectionFragment;
import com.obrotia.android.app.util.SuLog;

public class LikesSearchResultsActivity extends BaseActivity {
    private static final String LOG_TAG = LikesSearchResultsActivity.class.getSimpleName();

    private String mQuery;
    private int mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // An intent with any other action leaves mQuery null and mUserId 0, so the menu starts
        // with an empty query.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SuLog.infoIf(false, LOG_TAG, "onNewIntent");

        super.onNewIntent(intent);

        handleIntent(intent);

        // force onCreateOptionsMenu to be called
        invalidateOptionsMenu();
    }

    private void handleIntent(Intent intent) {
        SuLog.infoIf(false, LOG_TAG, "handleIntent");

        // Non-search intents change nothing, so the previous fragment and fields stay in place.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            SuLog.infoIf(false, LOG_TAG, "*** mQuery: " + mQuery);

            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // The user id comes from the app data bundle that onCreateOptionsMenu attaches to the
            // SearchView, which is how a follow-up search keeps the same user.
            mUserId = appData.getInt(BaseCollectionFragment.USER_ID_KEY);
            SuLog.infoIf(false, LOG_TAG, "*** userId: " + mUserId);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // replace rather than add, so a new search swaps out the previous results fragment
            // instead of stacking another on top of it.
            ft.replace(R.id.fragment_likes,
                    LikesSearchResultsCollectionFragment.newInstance(mQuery, mUserId));
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SuLog.infoIf(false, LOG_TAG, "onCreateOptionsMenu");

        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_likes_search_results, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for this activity itself, so queries submitted
        // from the view are delivered back here.
        ComponentName componentName = new ComponentName(this, LikesSearchResultsActivity.class);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        // Prefills the query from the last handled intent; false means setting the text does not
        // submit it again.
        searchView.setQuery(mQuery, false);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);

        // Sending the user id as app data lets handleIntent read it back when this view launches
        // the next search.
        Bundle appData = new Bundle();
        appData.putInt(BaseCollectionFragment.USER_ID_KEY, mUserId);
        searchView.setAppSearchData(appData);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_likes_search_results;
    }
}
