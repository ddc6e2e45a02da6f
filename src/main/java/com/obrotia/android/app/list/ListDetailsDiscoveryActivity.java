/*
 * Hosts a user list screen built from a list fragment and an optional header fragment. start
 * passes the id, name and edit flag as extras; onCreate reads them, connects the header to the
 * list fragment and asks that fragment to load. The fragment then calls onListLoaded here, which
 * stores the list, updates the title and edit menu, and passes it on to the header fragment.
 * Returning from the edit screen either closes this one, when the list was deleted, or reloads it.
 */
package com.obrotia.android.app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.EditListActivity;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.UserList;

/**
 * Shows the header and the entries of a user list.
 */
@SuppressLint("InflateParams")
public class ListDetailsDiscoveryActivity extends BaseActivity implements ListDiscoveryInterface {
    private static final String TAG = ListDetailsDiscoveryActivity.class.getSimpleName();

    private MenuItem editMenuItem;
    private boolean canEdit;
    private UserListFragment listFragment;
    private UserListHeaderFragment headerFragment;
    private View headerView;

    private String listId;
    /**
     * Kept apart from the fragments' own ModelPageList; it drives the edit menu and is what
     * EditListActivity receives.
     */
    private ModelPageList pageList;

    @Override
    protected int getLayoutResId() {
        return R.layout.discover_list_home;
    }

    public static void start(Context context, String listId, String listName, boolean canEdit) {
        SuLog.log(false, TAG, "startActivity");
        Intent intent = new Intent(context, ListDetailsDiscoveryActivity.class);
        intent.putExtra("list_id", listId);
        intent.putExtra("list_name", listName);
        intent.putExtra("can_edit", canEdit);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        SuLog.log(false, TAG, "onCreate");
        super.onCreate(bundle);
        Intent intent = getIntent();

        listId = intent.getStringExtra("list_id");
        // Editing stays off unless the caller passed true.
        canEdit = intent.getBooleanExtra("can_edit", false);
        String listName = intent.getStringExtra("list_name");
        // The name from the extras shows at once; onListLoaded replaces it with the loaded list's
        // name.
        setTitleText(listName);

        setupList();
        loadListDetails();
    }

    private void setupList() {
        SuLog.log(false, TAG, "setupList");
        // Both fragments come from the layout, and listFragment is used below without a null
        // check, so the layout must contain it.
        listFragment = (UserListFragment) getFragmentManager().findFragmentById(R.id.discover_list_fragment);
        headerFragment = (UserListHeaderFragment) getFragmentManager().findFragmentById(R.id.discover_list_header_fragment);
        pageList = new ModelPageList();
        // Without a header fragment, a header view is inflated with no parent and passed to the
        // list fragment below; the lookup is then repeated by the same id.
        if (headerFragment == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.discover_list_header, null);
            headerFragment = (UserListHeaderFragment) getFragmentManager().findFragmentById(R.id.discover_list_header_fragment);
        }

        // headerView stays null when the header fragment exists, and setListHeader then only
        // attaches the adapter.
        listFragment.setListHeader(headerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (canEdit) {
            getMenuInflater().inflate(R.menu.menu_edit_list, menu);
            editMenuItem = menu.findItem(R.id.action_edit_list);
            // The edit item starts enabled only if a list is already loaded; otherwise
            // onListLoaded enables it later.
            setEditEnabled(pageList.getList() != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_list:
                // go to List Edit Activity
                EditListActivity.start(this, pageList);
                break;
        }
        // The edit choice still reaches the base handler, whose answer is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.log(false, TAG, "onActivityResult");
        // Any other result, including a cancel, reloads the list so changes made in the editor
        // show.
        if (resultCode == EditListActivity.RESULT_LIST_DELETED) {
            finish();
        }
        else {
            loadListDetails();
        }
    }

    @Override
    public void onListLoaded(UserList list) {
        SuLog.log(false, TAG, "onFinishedLoading");
        pageList.setList(list);
        setTitleText(list.name);
        // Editing is enabled after every load, but setEditEnabled does nothing unless canEdit put
        // the item into the menu.
        setEditEnabled(true);
        hideLoading();
        // The header fragment is told only when the layout supplied one.
        if (headerFragment != null) {
            headerFragment.onListLoaded(list);
        }
    }

    private void loadListDetails() {
        SuLog.log(false, TAG, "loadListDetails");
        showLoading(false);
        // load the user list
        listFragment.loadList(listId);
    }

    
    private void setEditEnabled(boolean isEnabled) {
        if (editMenuItem != null) {
            editMenuItem.setEnabled(isEnabled);
        }
    }
}
