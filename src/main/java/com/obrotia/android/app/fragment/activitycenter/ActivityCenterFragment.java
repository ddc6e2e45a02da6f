/*
 * Shows a swipe-to-refresh, paged list of user activity for one activity type, fed by a shared
 * UserActivityManager fetched for that type in onCreate. A refresh swipe or becoming visible asks
 * the manager for a new snapshot and sets a flag. When the snapshot listener, attached only
 * between onResume and onPause, then receives a snapshot, it loads the first page with a reset.
 * Scrolling to the last row loads further pages, starting at the current row count, until the
 * snapshot's total is reached, and requestPending keeps at most one page request in flight. Each
 * finished request updates the empty view and the loading footer.
 */
package com.obrotia.android.app.fragment.activitycenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.ActivityCenterAdapter;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.AdListener;
import com.obrotia.android.app.listitems.BaseListItem.ListItemHolder;
import com.obrotia.android.app.listitems.activity_center.BaseActivityCenterItem.ItemEvent;
import com.obrotia.android.app.listitems.activity_center.BaseActivityCenterItem.ItemListener;
import com.obrotia.android.app.request.AggregateRequestListener;
import com.obrotia.android.app.request.UserActivityRequest;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.activity.UserActivityManager;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivityFeed;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuDataModel;

public class ActivityCenterFragment extends BaseFragment {

    // Controllers
    private UserActivityManager worker;

    // UI
    private SwipeRefreshLayout refreshLayout;
    private ListViewSuCollection listView;
    private ActivityCenterAdapter adapter;
    private View emptyView;

    // Misc
    private boolean visible;
    /**
     * True from the start of requestActivitySet until its onFinished callback; it blocks both a
     * second page request and the scroll trigger.
     */
    private boolean requestPending;
    /**
     * Set by every refresh request, even one whose snapshot update is skipped because the manager
     * is already updating, so the snapshot from that running update still loads the first page;
     * the snapshot listener clears it when it acts on it.
     */
    private boolean snapshotUpdateRequested;
    /**
     * Private, so a subclass's own tag field does not change the tag these methods log under.
     */
    private String tag = ActivityCenterFragment.class.getSimpleName();
    protected boolean debugLogging = false;
    /**
     * Subclasses assign this before calling super.onCreate; onCreate uses it to pick the manager
     * instance and requestActivitySet passes it to every request.
     */
    protected String activityType = "follow";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(debugLogging, tag, "onCreate");
        super.onCreate(savedInstanceState);
        // activityType must already be final here: changing it later affects new requests but not
        // which manager instance this fragment listens to.
        worker = UserActivityManager.getInstance(activityType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activity_center;
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(debugLogging, tag, "onPostViewCreated");
        setupEmptyView();
        setupRefreshLayout();
        setupList();

        // Must follow setupList because it reads listView; with no snapshot yet the footer stays
        // visible.
        updateListLoadingVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        SuLog.infoIf(debugLogging, tag, "onResume");
        // The listener is removed again in onPause, so snapshots that arrive while paused never
        // trigger a reload.
        worker.addListener(snapshotListener);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(debugLogging, tag, "refreshFragment");
        // Reloads the adapter from the manager's current sorted activities, because snapshots were
        // not heard while the listener was detached.
        adapter.setEntries(worker.getSortedActivities());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        SuLog.infoIf(debugLogging, tag, "onPause");
        worker.removeListener(snapshotListener);
    }

    private void setupEmptyView() {
        emptyView = findView(R.id.ac_empty_item);
    }

    private void setupList() {
        SuLog.infoIf(debugLogging, tag, "setupList");
        listView = (ListViewSuCollection) findView(R.id.suListView);
        adapter = new ActivityCenterAdapter(activity);
        adapter.setItemClickListener(itemActionListener);
        adapter.setEntries(worker.getSortedActivities());
        // The footer starts visible; onFinished or updateListLoadingVisible hides it once the list
        // holds the snapshot's total.
        listView.setLoadingFooterVisible(true);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    private void setupRefreshLayout() {
        SuLog.infoIf(debugLogging, tag, "setupRefreshLayout");
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color, R.color.primary_color,
                R.color.primary_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SuLog.infoIf(debugLogging, tag, "onRefresh");
                // A refresh gesture delivered after the fragment is destroyed does nothing.
                if (isDestroyed()) {
                    SuLog.infoIf(debugLogging, tag, "*** Destroyed. Ignored.");
                    return;
                }
                requestSnapShotUpdate();
            }
        });
    }

    public void setVisible(boolean visible) {
        SuLog.infoIf(debugLogging, tag, "setVisible: " + visible);
        // Repeated calls with the same value return early, so staying visible does not start
        // another snapshot update.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;

        if (this.visible) {
            requestSnapShotUpdate();
        }

        // Hiding the fragment stops a running refresh spinner; refreshLayout is still null if the
        // views have not been set up.
        if (!this.visible && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private SuActivitySnapshot getSnapshot() {
        return worker.getSnapshot();
    }

    private void requestSnapShotUpdate() {
        SuLog.infoIf(debugLogging, tag, "requestSnapShotUpdate");
        // The flag is set before the busy check, so an update already underway still triggers the
        // first-page load when its snapshot arrives.
        snapshotUpdateRequested = true;
        if (worker.isUpdating()) {
            SuLog.infoIf(debugLogging, tag, "*** ActivityCenterWorker is already updating. Ignored.");
            return;
        }
        worker.requestSnapshotUpdate();
    }

    private void requestActivitySet(final int offset, final boolean resetRequired) {
        SuLog.infoIf(debugLogging, tag, "requestActivitySet - offset: " + offset + ", resetCount: " + resetRequired);
        // A call made while a request is pending is dropped, not queued.
        if (requestPending) {
            return;
        }
        requestPending = true;

        // Start the request
        final UserActivityRequest activityRequest = new UserActivityRequest(activityType);
        activityRequest.setOffset(offset);
        activityRequest.setResetRequired(resetRequired);
        activityRequest.start(new AggregateRequestListener() {
            public void onRequestAdded(ApiRequest api) {
                SuLog.infoIf(debugLogging, tag, "*** postRequestStarted[requestActivitySet]");
            }

            public void onRequestCompleted(ApiRequest api, SuDataModel dataModel) {
                SuLog.infoIf(debugLogging, tag, "*** postResult[requestActivitySet]");
                if (isDestroyed()) {
                    SuLog.infoIf(debugLogging, tag, "*** isDestroyed. Ignored.");
                    return;
                }
                // Only completed requests change the manager or the list.
                if (api.isCompleted()) {
                    if (dataModel instanceof SuActivitySnapshot) {
                        SuActivitySnapshot snapshot = (SuActivitySnapshot) dataModel;
                        // A snapshot result only resets the manager's count to snapshot.newCount;
                        // the list is left as it is.
                        worker.resetCount(snapshot.newCount);
                    } else if (dataModel instanceof SuActivityFeed) {
                        // Update worker
                        SuActivityFeed feed = (SuActivityFeed) dataModel;
                        // The feed goes to the manager first, and the adapter is then reloaded
                        // from the manager's sorted list, so the list always shows the manager's
                        // order.
                        worker.updateActivities(feed);

                        // Update adapter
                        adapter.setEntries(worker.getSortedActivities());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            public void onFinished() {
                SuLog.infoIf(debugLogging, tag, "*** onFinishRequest[requestActivitySet]");
                // Clearing the flag here lets the next scroll or snapshot start a request.
                requestPending = false;
                refreshLayout.setRefreshing(false);
                // With no rows, the empty view is attached and the footer hidden; otherwise the
                // footer follows the loaded-versus-total rule.
                if (adapter.getCount() == 0) {
                    listView.setEmptyView(emptyView);
                    listView.setLoadingFooterVisible(false);
                } else {
                    updateListLoadingVisible();
                }
            }
        });
    }

    private void requestNextSetIfNeeded() {
        SuLog.infoIf(debugLogging, tag, "requestNextSetIfNeeded");
        if (requestPending) {
            SuLog.infoIf(debugLogging, tag, "*** Request is pending. Ignored.");
            return;
        }
        SuActivitySnapshot snapshot = getSnapshot();
        if (snapshot == null) {
            SuLog.infoIf(debugLogging, tag, "*** No snapshot. Ignored.");
            return;
        }

        int currentCount = listView.getCount();
        int totalCount = snapshot.totalCount;
        SuLog.infoIf(debugLogging, tag, "*** currentCount: " + currentCount);
        SuLog.infoIf(debugLogging, tag, "*** totalCount: " + totalCount);

        // For example, 35 rows against a total of 35 stops paging and hides the footer, while 20
        // against 35 asks for the next page.
        boolean haveAllItems = (currentCount >= totalCount);
        if (haveAllItems) {
            updateListLoadingVisible();
            SuLog.infoIf(debugLogging, tag, "*** We have all the items.");
        } else {
            // The next page starts after the last loaded row. For example, 20 rows loaded gives
            // offset 20.
            int offset = currentCount;
            requestActivitySet(offset, false);
        }
    }

    private void updateListLoadingVisible() {
        SuLog.infoIf(debugLogging, tag, "updateListLoadingVisible");
        SuActivitySnapshot snapshot = getSnapshot();
        if (snapshot != null) {
            SuLog.infoIf(debugLogging, tag, "*** mActivityItemListViewCount: " + listView.getCount());
            SuLog.infoIf(debugLogging, tag, "*** mActivityTotalCount: " + snapshot.totalCount);
        }

        // The footer shows while the total is unknown or not yet reached: with 20 rows and a total
        // of 35 it is visible, and with 35 and 35 it is hidden.
        if (snapshot == null || listView.getCount() < snapshot.totalCount) {
            listView.setLoadingFooterVisible(true);
        } else {
            listView.setLoadingFooterVisible(false);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // The firstVisibleItem that last triggered a page load; it starts at 0.
        private int mLastVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            SuLog.infoIf(debugLogging, tag, "onScroll");
            // Swipe-to-refresh is enabled only when the first row's top edge sits at the list's
            // top, so pulling down mid-list scrolls instead of refreshing; a list with no child
            // views counts as being at the top.
            boolean onTop = true;
            if (listView != null && listView.getChildCount() > 0) {
                boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                onTop = firstItemVisible && topOfFirstItemVisible;
            }
            refreshLayout.setEnabled(onTop);
            // One past the last visible row: first visible 15 with 6 visible rows gives 21, which
            // reaches a total of 21 rows.
            final int position = firstVisibleItem + visibleItemCount;
            SuLog.infoIf(debugLogging, tag, "*** mLastVisibleItem: " + mLastVisibleItem);
            SuLog.infoIf(debugLogging, tag, "*** firstVisibleItem: " + firstVisibleItem);
            SuLog.infoIf(debugLogging, tag, "*** totalItemCount: " + totalItemCount);
            SuLog.infoIf(debugLogging, tag, "*** position: " + position);
            // This fires when the last row is visible, at most once per distinct firstVisibleItem,
            // and never for an empty list. While firstVisibleItem is 0, its initial value, no page
            // is requested. While a request is pending or the snapshot is unknown the position is
            // not kept, so the scroll event that follows asks again.
            if (mLastVisibleItem != firstVisibleItem && position >= totalItemCount && totalItemCount > 0
                    && !requestPending && getSnapshot() != null) {
                requestNextSetIfNeeded();
                mLastVisibleItem = firstVisibleItem;
            }
        }
    };

    private ItemListener itemActionListener = new ItemListener() {
        public void onItemEvent(ItemEvent event, ListItemHolder holder) {
            switch (event) {
                // A finished follow only redraws the rows, and every other event is ignored.
                case FOLLOW_COMPLETED: {
                    adapter.notifyDataSetChanged();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private AdListener snapshotListener = new AdListener() {
        @Override
        public void onAdLoaded(SuActivitySnapshot snapshot) {
            SuLog.infoIf(debugLogging, tag, "onSnapShotUpdated");
            if (isDestroyed()) {
                SuLog.infoIf(debugLogging, tag, "*** isDestroyed. Ignored.");
                return;
            }

            SuLog.infoIf(debugLogging, tag, "*** mRequestSetOnUpdate: " + snapshotUpdateRequested);

            // Snapshots this fragment did not ask for leave the list alone; a requested one loads
            // the first page with a reset.
            if (snapshotUpdateRequested) {
                snapshotUpdateRequested = false;
                requestActivitySet(0, true);
            }
        }

        @Override
        public void onAdStatus(int status) {
        }
    };

}
