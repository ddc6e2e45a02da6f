package com.obrotia.android.app.activity.stumble;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.b.ActionKind;
import com.obrotia.android.app.fragment.actionbar.StumbleActionBarBottomFragment;
import com.obrotia.android.app.fragment.actionbar.StumbleModeSwitcherFragment;
import com.obrotia.android.app.fragment.stumble.ContextualStumbleFragment;
import com.obrotia.android.app.interfaces.ItemFilter;
import com.obrotia.android.app.interfaces.StumbleItemView;
import com.obrotia.android.app.model.ModelMode;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.SuKeyword;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.ArrayList;

/**
 * The stumble screen: a pager of pages (ContextualStumbleFragment) under the toolbar, the bottom
 * bar (StumbleActionBarBottomFragment), the mode switcher opened from the toolbar title, and the
 * navigation drawer. Every start form becomes a SuStumbleMode (StumbleModeUtil) carried in the
 * intent, with an optional url id to show first and a page count for finite modes (lists, a
 * user's likes); without a count stumbling is endless.
 */
public class StumbleActivity extends NavigationActivity implements StumbleItemView {

    private static final String TAG = StumbleActivity.class.getSimpleName();

    public static final String ACTION_WIDGET_URL = "com.obrotia.android.app.ACTION_WIDGET_URL";
    public static final String KEY_URL_ID = "KEY_URL_ID";
    public static final String KEY_STUMBLE_MODE = "KEY_STUMBLE_MODE";
    public static final String KEY_PAGE_COUNT = "KEY_PAGE_COUNT";
    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final String KEY_PAGE_TITLE = "page_title";

    private ContextualStumbleFragment stumbleFragment;
    private StumbleActionBarBottomFragment actionBarFragment;
    private StumbleModeSwitcherFragment modeSwitcherFragment;
    private View modeSwitcherContainer;

    private SuStumbleMode stumbleMode;
    /**
     * Number of pages of a finite mode; -1 for endless stumbling.
     */
    private int pageCount = -1;
    private ModelUrl currentUrl = new ModelUrl();

    /* ______ Start forms ______ */

    /**
     * Opens stumbling in the default mode, keeping the extras of the given intent.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, StumbleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, Intent intent) {
        start(context, intent);
    }

    public static void startWithIntent(Activity activity, Intent intent) {
        start(activity, intent);
    }

    /**
     * Opens a url id (a deep link or a shared page) first, then goes on stumbling in the default
     * mode.
     */
    public static void start(Activity activity, String urlId, String source) {
        Intent intent = new Intent(activity, StumbleActivity.class);
        intent.putExtra(KEY_URL_ID, urlId);
        intent.putExtra(KEY_SOURCE, source);
        activity.startActivity(intent);
    }

    /**
     * Restarts stumbling in the given mode (the mode switcher's header cards).
     */
    public static void start(Activity activity, SuStumbleMode stumbleMode) {
        Intent intent = new Intent(activity, StumbleActivity.class);
        intent.putExtra(KEY_STUMBLE_MODE, stumbleMode);
        start(activity, intent);
    }

    /**
     * Restarts stumbling in one interest.
     */
    public static void start(Activity activity, ModelMode mode) {
        start(activity, StumbleModeUtil.createWithId(mode.getInterestId(), mode.getName()));
    }

    public static void startForMode(Activity activity, ModelMode mode) {
        start(activity, mode);
    }

    /**
     * Restarts stumbling on a keyword.
     */
    public static void start(Activity activity, SuKeyword keyword) {
        start(activity, StumbleModeUtil.createFromSource(keyword));
    }

    /**
     * Stumbles through a list, from the given url id (or the list position index), with as many
     * pages as the list has items.
     */
    public static void startForList(Activity activity, String urlId, String listId, String listName,
                                    int listSize, int index) {
        Intent intent = new Intent(activity, StumbleActivity.class);
        intent.putExtra(KEY_STUMBLE_MODE, StumbleModeUtil.createFull(listId, listSize, listName, index));
        intent.putExtra(KEY_PAGE_COUNT, listSize);
        intent.putExtra(KEY_URL_ID, urlId);
        intent.putExtra(KEY_PAGE_TITLE, listName);
        activity.startActivity(intent);
    }

    /**
     * Stumbles through a user's likes, from the given url id, with count pages.
     */
    public static void startForUserLikes(Activity activity, int userId, String name, String urlId,
                                         String title, int count) {
        startForUser(activity, userId, urlId, title, count);
    }

    public static void startWithUser(Context context, SuUser user, String urlId, String title, int count) {
        startForUser(context, user.userId, urlId, title, count);
    }

    public static void startForUser(Context context, SuUser user, String urlId, String title, int count) {
        startForUser(context, user.userId, urlId, title, count);
    }

    private static void startForUser(Context context, int userId, String urlId, String title, int count) {
        Intent intent = new Intent(context, StumbleActivity.class);
        intent.putExtra(KEY_STUMBLE_MODE, StumbleModeUtil.createWithTag(userId, title));
        intent.putExtra(KEY_PAGE_COUNT, count);
        intent.putExtra(KEY_URL_ID, urlId);
        intent.putExtra(KEY_PAGE_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /* ______ Lifecycle ______ */

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stumble;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, TAG, "onCreate");

        // The pages fragment is added here rather than from the layout, so that the mode is set
        // before its pager exists and a seed url id becomes page 0.
        stumbleFragment = (ContextualStumbleFragment) fragmentManager.findFragmentById(R.id.stumble_fragment_container);
        if (stumbleFragment == null) {
            stumbleFragment = new ContextualStumbleFragment();
            fragmentManager.beginTransaction().add(R.id.stumble_fragment_container, stumbleFragment).commit();
        }
        actionBarFragment = (StumbleActionBarBottomFragment) fragmentManager.findFragmentById(R.id.fragment_stumble_action_bar_bottom);
        modeSwitcherContainer = findViewById(R.id.stumble_mode_switcher_container);
        modeSwitcherFragment = (StumbleModeSwitcherFragment) fragmentManager.findFragmentById(R.id.stumble_mode_switcher_container);
        if (modeSwitcherFragment != null) {
            fragmentManager.beginTransaction().hide(modeSwitcherFragment).commit();
        }

        actionBarFragment.setStumbleHandler(new ItemFilter() {
            @Override
            public boolean accept(ActionKind actionKind) {
                if (actionKind == ActionKind.STUMBLE) {
                    hideModeSwitcher();
                    stumbleFragment.showNextStumblePage();
                    return true;
                }
                return false;
            }
        });

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // The daily digest push lands here with the digest's url ids: the digest opens over the
        // stumble screen.
        ArrayList<String> digestIds = intent.getStringArrayListExtra(DailyDigestActivity.KEY_URL_IDS);
        if (digestIds != null) {
            intent.removeExtra(DailyDigestActivity.KEY_URL_IDS);
            DailyDigestActivity.start(this, digestIds);
        }

        stumbleMode = (SuStumbleMode) intent.getSerializableExtra(KEY_STUMBLE_MODE);
        if (stumbleMode == null) {
            stumbleMode = StumbleModeUtil.createDefault();
        }
        pageCount = intent.getIntExtra(KEY_PAGE_COUNT, -1);
        String urlId = intent.getStringExtra(KEY_URL_ID);
        SuLog.infoIf(false, TAG, "*** mode: " + stumbleMode.type + ", urlId: " + urlId + ", source: "
                + intent.getStringExtra(KEY_SOURCE));

        if (intent.hasExtra(KEY_PAGE_TITLE)) {
            setTitleFromIntent(intent);
        } else {
            setToolbarTitle(stumbleMode.interestName);
        }

        stumbleFragment.setModeWithUrlId(stumbleMode, TextUtils.isEmpty(urlId) ? null : urlId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page picked in the share centre is shown next.
        if (requestCode == SHARE_CENTER_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.hasExtra(KEY_URL_ID)) {
            stumbleFragment.setModeWithUrlId(stumbleMode, data.getStringExtra(KEY_URL_ID));
        }
    }

    @Override
    protected void handleBackPress() {
        if (isModeSwitcherShowing()) {
            hideModeSwitcher();
            return;
        }
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        // The current page's web view goes back in its own history first.
        if (stumbleFragment.handleBackPress()) {
            return;
        }
        super.handleBackPress();
    }

    /* ______ Mode switcher ______ */

    @Override
    public void onToolbarTitleClick() {
        if (isModeSwitcherShowing()) {
            hideModeSwitcher();
        } else {
            showModeSwitcher();
        }
    }

    private boolean isModeSwitcherShowing() {
        return modeSwitcherContainer.getVisibility() == View.VISIBLE;
    }

    private void showModeSwitcher() {
        if (modeSwitcherFragment == null) {
            modeSwitcherFragment = new StumbleModeSwitcherFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.stumble_mode_switcher_container, modeSwitcherFragment).commit();
        } else {
            fragmentManager.beginTransaction().show(modeSwitcherFragment).commit();
        }
        fragmentManager.executePendingTransactions();
        modeSwitcherContainer.setVisibility(View.VISIBLE);
        // The switcher's keyword search opens in the toolbar once its menu is in place.
        invalidateOptionsMenu();
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                if (isModeSwitcherShowing() && toolbar.getMenu().findItem(R.id.search) != null) {
                    modeSwitcherFragment.showSearch();
                }
            }
        });
    }

    private void hideModeSwitcher() {
        if (toolbar != null && toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView();
        }
        if (modeSwitcherFragment != null && isModeSwitcherShowing()) {
            fragmentManager.beginTransaction().hide(modeSwitcherFragment).commit();
        }
        modeSwitcherContainer.setVisibility(View.GONE);
    }

    /* ______ StumbleItemView ______ */

    @Override
    public void setItem(int position, UrlModel item) {
        SuLog.infoIf(false, TAG, "setItem[" + position + "]");
        bindItem(item);
    }

    @Override
    public void addItem(UrlModel item) {
        // The current page's item arrived: the bar acts on it unless it already does.
        if (item != null && !currentUrl.matchesItem(item)) {
            bindItem(item);
        }
    }

    private void bindItem(UrlModel item) {
        currentUrl = new ModelUrl(item);
        actionBarFragment.setUrlModel(currentUrl);
        if (actionBarFragment.getView() != null) {
            actionBarFragment.updateButtonStates();
        }
    }

    /**
     * The bottom bar, hidden while a video plays full screen.
     */
    @Override
    public View getView() {
        return findViewById(R.id.fragment_stumble_action_bar_bottom);
    }

    /**
     * True while stumbling is endless (no page count).
     */
    @Override
    public boolean isEndless() {
        return pageCount < 0;
    }

    /**
     * The page count of a finite mode.
     */
    @Override
    public int getPageCount() {
        return pageCount;
    }

    public void setPageNumber(int pageNumber) {
        this.pageCount = pageNumber;
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
