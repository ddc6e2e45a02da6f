package com.obrotia.android.app.activity.stumble;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.obrotia.android.app.delegate.NotificationBadgeController;
import android.view.MenuItem;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.fragment.drawer.DrawerNavigationFragment;
import com.obrotia.android.app.util.SuLog;

/**
 * Base for the screens that carry the navigation drawer. The layout holds a DrawerLayout
 * (R.id.drawer_layout) whose drawer pane (R.id.navigation_drawer) hosts the drawer fragment. The
 * toolbar's home button opens and closes the drawer, and activity results (the photo chooser's
 * 11/12, the share centre's SHARE_CENTER_REQUEST_CODE) are handed to the attached fragments.
 */
public abstract class NavigationActivity extends BaseActivity {

    private static final String TAG = NavigationActivity.class.getSimpleName();

    public static final int SHARE_CENTER_REQUEST_CODE = 100;

    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerNavigationFragment drawerFragment;
    /** The unread-activity badge on the toolbar's drawer button. */
    private NotificationBadgeController badgeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer();
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout == null || toolbar == null) {
            return;
        }
        drawerFragment = (DrawerNavigationFragment) fragmentManager.findFragmentById(R.id.navigation_drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fresh share and follow counts each time the drawer is shown.
                if (drawerFragment != null) {
                    drawerFragment.refreshBadges();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer opens again on its main items.
                if (drawerFragment != null) {
                    drawerFragment.collapseIfExpanded();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        badgeController = new NotificationBadgeController(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (badgeController != null) {
            badgeController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (badgeController != null) {
            badgeController.onPause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleBackPress() {
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        super.handleBackPress();
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.infoIf(false, TAG, "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments started nothing themselves (the drawer starts its screens through this
        // activity), so each attached fragment gets the result.
        for (Fragment fragment : getFragments()) {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
