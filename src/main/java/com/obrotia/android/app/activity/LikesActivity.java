package com.obrotia.android.app.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.list.BaseCollectionFragment;
import com.obrotia.android.app.fragment.list.LikesCollectionFragment;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Grid of one user's likes. Its search box sends the query to LikesSearchResultsActivity with the
 * user's id in the search's app data.
 */
public class LikesActivity extends BaseActivity {

    private static final String KEY_USER_ID = LikesActivity.class.getCanonicalName() + ".KEY_USER_ID";
    private static final String KEY_USER_NAME = LikesActivity.class.getCanonicalName() + ".KEY_USER_NAME";

    private int userId;

    public static void start(Activity activity, SuUser user) {
        Intent intent = new Intent(activity, LikesActivity.class);
        intent.putExtra(KEY_USER_ID, user.userId);
        intent.putExtra(KEY_USER_NAME, user.getDisplayName());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getIntExtra(KEY_USER_ID, -1);
        LikesCollectionFragment likesFragment = (LikesCollectionFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_likes);
        likesFragment.setDisplayName(getIntent().getStringExtra(KEY_USER_NAME));
        likesFragment.setUserIdAndLoadData(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_likes_search_results, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(
                new ComponentName(this, LikesSearchResultsActivity.class)));

        // The results screen reads whose likes to search from the app data.
        Bundle appData = new Bundle();
        appData.putInt(BaseCollectionFragment.USER_ID_KEY, userId);
        searchView.setAppSearchData(appData);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_likes;
    }
}
