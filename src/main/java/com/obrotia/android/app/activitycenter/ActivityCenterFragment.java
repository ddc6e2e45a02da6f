/*
 * Shows the activity feed as a list with pull-to-refresh and a new-item badge in the action bar,
 * reading its items and snapshot from the shared ActivityCenterWorker singleton. onCreate attaches
 * a listener to the worker, and initViews builds the views before loading, because the loading
 * steps touch the list view. Update, refresh and item-fetch requests share one requesting flag, so
 * starting any one of them blocks the other two while it is set. Taps, follow toggles and menu
 * clicks come back through listener objects built with this fragment, which call its private
 * handlers.
 */
package com.obrotia.android.app.activitycenter;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.ViewContentActivity;
import com.obrotia.android.app.activity.ViewContentActivity.ContentType;
import com.obrotia.android.app.activitycenter.request.FetchItemsRequest;
import com.obrotia.android.app.activitycenter.request.RefreshRequest;
import com.obrotia.android.app.activitycenter.request.UpdateRequest;
import com.obrotia.android.app.anim.FollowListItemAnimation;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.listitems.ActivityCenterBaseHolder;
import com.obrotia.android.app.listitems.ActivityCenterFollowHolder;
import com.obrotia.android.app.listitems.ListItemListener;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.dialog.ShareDialog;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.objects.datamodel.ActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

public class ActivityCenterFragment extends BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener {

  static final String TAG = ActivityCenterFragment.class.getSimpleName();

  private ModelCurrentUser currentUser;
  /**
   * Built once in the constructor and reattached in onCreate and refreshState; onDestroy swaps in
   * ActivityCenterListener.EMPTY instead of null, because the worker calls its listener with no
   * null check.
   */
  private ActivityCenterListener workerListener;
  private ListItemListener itemListener;

  /**
   * Kept apart from the badge view because the view exists only after the options menu is built;
   * onCreateOptionsMenu replays this value.
   */
  private int badgeCount = 0;
  boolean visibleToUser = false;

  View emptyView;
  /** the fragment for the empty state views */
  private ActivityCenterEmptyFragment emptyFragment;

  SwipeRefreshLayout swipeRefreshLayout;

  ListViewSuCollection listView;

  ActivityCenterAdapter adapter;

  MenuItem activityMenuItem;
  private TextView badgeView;

  /**
   * Each request starter checks this flag and sets it before building a request, so a second pull
   * or scroll while it is set starts nothing.
   */
  boolean requesting = false;

  ActivityCenterWorker worker;

  /**
   * Local copy of the worker's snapshot; null means no update has been received yet, which sends
   * refresh and reload down the requestUpdate path instead.
   */
  ActivitySnapshot snapshot;

  public ActivityCenterFragment() {
    itemListener = new FragmentItemListener(this);
    workerListener = new FragmentWorkerListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    SuLog.log(false, TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    currentUser = ModelCurrentUser.getInstance();
    worker = ActivityCenterWorker.getInstance();
    worker.setListener(workerListener);
  }

  @Override
  public void onDestroy() {
    // The worker is a singleton that can outlive this fragment, so its listener is replaced before
    // the fragment goes away.
    worker.setListener(ActivityCenterListener.EMPTY);
    super.onDestroy();
  }

  @Override
  public int getLayoutId() {
    return 2130903141;
  }

  @Override
  public void initViews() {
    initEmptyViews();
    initSwipeRefresh();
    initListView();

    // Must run after initListView, because updateLoadingFooter reads listView.
    loadInitialData();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setupActionMenu(menu);
    // Shows a count stored by loadInitialData or refreshState before the badge view existed.
    setBadgeCount(badgeCount);
  }

  @Override
  public void refreshState() {
    currentUser.refresh();
    worker.setListener(workerListener);
    snapshot = worker.getSnapshot();
    // The worker returns a new sorted list, so the adapter gets a fresh copy rather than the
    // worker's own set.
    adapter.setItems(worker.getItems());
    adapter.notifyDataSetChanged();

    if (snapshot != null) {
      setBadgeCount(snapshot.newCount);
    }
  }

  private void initEmptyViews() {
    emptyFragment =
        (ActivityCenterEmptyFragment) getFragmentManager()
            .findFragmentById(R.id.fragment_emptyview);
    emptyView = findView(R.id.layoutEmpty);
  }

  private void initListView() {
    listView = (ListViewSuCollection) findView(R.id.listView);

    adapter = new ActivityCenterAdapter(activity);
    adapter.setItemListener(itemListener);
    adapter.setItems(worker.getItems());

    listView.setAdapter(adapter);
    listView.setOnScrollListener(
        new ListScrollListener(this));
  }

  private void initSwipeRefresh() {
    swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
    // The same color resource is passed in all four slots, so the spinner keeps one color.
    swipeRefreshLayout.setColorSchemeResources(2131296337,
        2131296337,
        2131296337,
        2131296337);
  }

  @Override
  public void onRefresh() {
    SuLog.log(false, TAG, "onRefresh");
    snapshot = worker.getSnapshot();
    // With no snapshot yet there is nothing to refresh against, so an update is requested first.
    if (snapshot == null) {
      requestUpdate();
    } else {
      startRefresh();
    }
  }

  private void setupActionMenu(Menu menu) {
    activityMenuItem = menu.findItem(R.id.menu_activity);
    if (activityMenuItem != null) {
      View v = MenuItemCompat.getActionView(activityMenuItem);
      // The badge and the click handling exist only when the menu item has a custom action view;
      // otherwise badgeView stays null and setBadgeCount only stores the number.
      if (v != null) {
        badgeView = (TextView) v.findViewById(R.id.badge_tv);
        v.setOnClickListener(
            new ActionViewClickListener(this));
      }
    }
  }

  private void loadInitialData() {
    snapshot = worker.getSnapshot();
    if (snapshot == null) {
      requestUpdate();
    } else {
      setBadgeCount(snapshot.newCount);
    }
    updateLoadingFooter();
  }

  /**
   * For example, a count of 3 sets the text to "3" and shows the badge, while 0 (or a negative
   * value) still sets the text but hides it as INVISIBLE, so it keeps its layout space.
   */
  private void setBadgeCount(int count) {
    badgeCount = count;
    if (badgeView != null) {
      badgeView.setText(String.valueOf(badgeCount));
      if (badgeCount > 0) {
        badgeView.setVisibility(View.VISIBLE);
      } else {
        badgeView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Clears the badge first, then picks one action: no snapshot requests an update, a total of zero
   * refreshes, an empty item cache shows the footer and fetches from position 0 with reset, and
   * pending new items refresh; if none of these holds, nothing is requested.
   */
  final void reloadItems() {
    setBadgeCount(0);

    snapshot = worker.getSnapshot();
    if (snapshot == null) {
      requestUpdate();
    } else if (snapshot.totalCount == 0) {
      startRefresh();
    } else if (worker.getItems().size() == 0) {
      listView.setLoadingFooterVisible(true);
      fetchItems(0, true);
    } else if (snapshot.newCount > 0) {
      startRefresh();
    }
  }

  private void requestUpdate() {
    if (!requesting) {
      requesting = true;

      UpdateRequest req = new UpdateRequest();
      req.start(new UpdateRequestListener(this));
    }
  }

  private void startRefresh() {
    SuLog.log(false, TAG, "doStartRefresh");

    if (!requesting) {
      requesting = true;

      RefreshRequest req = new RefreshRequest();
      req.start(new RefreshRequestListener(this));
    }
  }

  private void fetchItems(int start, boolean reset) {
    SuLog.log(false, TAG, "doGetActivitySet");

    if (!requesting) {
      requesting = true;

      FetchItemsRequest req = new FetchItemsRequest();
      req.setStart(start);
      req.setUpdateFirst(snapshot == null);
      req.setReset(reset);
      req.start(new FetchItemsRequestListener(this));
    }
  }

  private void fetchUserById(String yoid) {
    Registry.api.fetchUser(
        new FetchUserCallback(this), yoid);
  }

  private void onFollowToggled(ActivityCenterBaseHolder holder) {
    // Both casts assume a follow row whose data is an ActivityItem; any other holder throws
    // ClassCastException.
    final ActivityCenterFollowHolder followHolder = (ActivityCenterFollowHolder) holder;
    final ActivityItem item = (ActivityItem) holder.data;

    // The button animation starts before the follow call returns; the holder is passed along so
    // the callback can update the same row.
    FollowListItemAnimation.showFollowButton(activity, followHolder, true);
    currentUser.followUser(new FollowCallback(this), item.getUserId(), holder);
  }

  /**
   * FOLLOW opens the user's profile, and SHARE puts the content URL and user id into the app-wide
   * store under the keys that the content viewer is launched right after; every type, including
   * unmatched ones, then fetches the user by id.
   */
  private void onItemTapped(ActivityItem item) {
    switch (item.getType()) {
      case FOLLOW:
        AddToListMetric.record(MetricEvent.TAP_ACTIVITYCENTER_PROFILE_FOLLOW);
        ProfileActivity.launch(activity, item.getUserId());
        break;
      case SHARE:
        AddToListMetric.record(MetricEvent.TAP_ACTIVITYCENTER_VIEW_SHARE);
        SUApp.getInstance().put("Content_url", item.getUrl());
        SUApp.getInstance().put("Content_user", item.getUserId());
        ViewContentActivity.launch(getActivity(), ContentType.SHARE_CONTENT);
        break;
      default:
        break;
    }

    fetchUserById(item.getUserId());
  }

  /**
   * Only the recorded metric depends on the type; the profile opens for every item.
   */
  private void openProfile(ActivityItem item) {
    switch (item.getType()) {
      case FOLLOW:
        AddToListMetric.record(MetricEvent.TAP_ACTIVITYCENTER_PROFILE_FOLLOW);
        break;
      case SHARE:
        AddToListMetric.record(MetricEvent.TAP_ACTIVITYCENTER_PROFILE_SHARE);
        break;
      default:
        break;
    }

    ProfileActivity.launch(activity, item.getUserId());
  }

  private void onFollowResult(boolean isSuccess, ActivityCenterBaseHolder holder) {
    // A failure only adds a message; the follow state animation runs in both cases.
    if (!isSuccess) {
      AndroidUtil.showMessage(getActivity(), getString(2131624373));
    }
    FollowListItemAnimation.updateFollowState(activity, (ActivityCenterFollowHolder) holder, true);
  }

  /**
   * Returns while a request is pending or no snapshot exists, or once the list count reaches
   * snapshot.totalCount; otherwise, with 20 adapter items and last visible position 21, 21 - 1
   * equals 20 and items are fetched from position 20.
   */
  final void loadMoreIfNeeded() {
    if (requesting || snapshot == null) {
      return;
    }

    if (listView.getCount() >= snapshot.totalCount) {
      return;
    }

    int actualCount = listView.getLastVisiblePosition() - 1;
    int requestStart = adapter.getCount();

    if (actualCount == requestStart) {
      fetchItems(requestStart, false);
    }
  }

  private void showShareDialog(ActivityItem item) {
    ShareDialog.show(activity,
        item.getUrl(),
        item.getUserId());
  }

  /**
   * The footer is hidden only when a snapshot is known and the list count has reached its total;
   * with no snapshot it stays visible.
   */
  final void updateLoadingFooter() {
    if (snapshot != null && listView.getCount() >= snapshot.totalCount) {
      listView.setLoadingFooterVisible(false);
    } else {
      listView.setLoadingFooterVisible(true);
    }
  }

  public void setEmptyUrl(SuUrl url) {
    // Does nothing when the empty-state fragment was not found in the layout during
    // initEmptyViews.
    if (emptyFragment != null) {
      emptyFragment.setUrl(url);
    }
  }

  public void setUserVisible(boolean visible) {
    visibleToUser = visible;

    // Hiding the fragment also stops the refresh spinner; becoming visible again only records the
    // flag and starts nothing.
    if (!visible) {
      if (swipeRefreshLayout != null) {
        swipeRefreshLayout.setRefreshing(false);
      }
    }
  }
}
