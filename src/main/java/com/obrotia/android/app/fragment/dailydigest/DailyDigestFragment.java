/*
 * Lists up to five digest urls with a header, a footer row of number markers and an empty state
 * with a retry button. requestUrls fetches url models for the given ids. On success it keeps the
 * first five, stores their links as stumbleIds, fills the adapter and shows the list; on failure
 * or no results it shows the empty state. Tapping a card disables the list and opens
 * DailyDigestDetailActivity with stumbleIds and the tapped position. onResumeRefresh re-enables
 * the list and redraws the markers, so ids since recorded in DailyDigestCache show as selected.
 * Clicks on the header skip button, the footer title and the empty-state title all go to
 * refreshListener. setupViews must run before requestUrls, because handling a result touches the
 * views it creates.
 */
package com.obrotia.android.app.fragment.dailydigest;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.DailyDigestDetailActivity;
import com.obrotia.android.app.adapters.DailyDigestAdapter;
import com.obrotia.android.app.cache.DailyDigestCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.fragment.button.DailyDigestRetryButtonFragment;
import com.obrotia.android.app.interfaces.NotifyCallback;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.DailyDigestItem;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.UrlsModel;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

import java.util.ArrayList;
import java.util.List;

public class DailyDigestFragment extends BaseFragment {
    private static final String TAG = DailyDigestFragment.class.getSimpleName();

    /**
     * Caps the number of listed items and updated markers, and sets the header count shown before
     * any data arrives.
     */
    private final int digestCount = 5;

    private DailyDigestAdapter adapter;
    private ListView listView;
    private View emptyView;
    private TextView headerDescription;
    private DailyDigestRetryButtonFragment retryButtonFragment;

    /**
     * Defaults to a no-op, so the shared click listener can call it before setRefreshListener is
     * ever used.
     */
    private NotifyCallback refreshListener = NotifyCallback.NO_OP;
    private OnListItemClickObserver itemClickObserver;
    private View.OnClickListener clickListener;
    /**
     * Holds the ids of the last non-empty request, so the retry button can repeat it.
     */
    private List<String> urlIds = new ArrayList<String>();
    /**
     * Holds the links of the listed items, in list order, and is what the detail activity
     * receives.
     */
    private List<String> stumbleIds = new ArrayList<String>();
    private List<ImageView> numberViews = new ArrayList<ImageView>();

    public DailyDigestFragment() {
        super();

        itemClickObserver = new OnListItemClickObserver<DailyDigestItem.DailyDigestHolder>() {
            @Override
            public void onItemClick(final DailyDigestItem.DailyDigestHolder holder) {
                SuLog.infoIf(false, TAG, "onItemClick: " + holder.position);

                // Stops further taps while the detail activity opens; onResumeRefresh turns the
                // list back on.
                listView.setEnabled(false);
                SuMetricEnum.send(MetricAction.TAP_DIGEST_CARD);

                DailyDigestDetailActivity.start(getActivity(), stumbleIds, holder.position);
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListener.onNotify();
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily_digest;
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, TAG, "refreshFragment");

        if (listView != null) {
            listView.setEnabled(true);
        }

        // Detail pages add ids to DailyDigestCache, so the markers are recomputed on every return
        // to this screen.
        updateDigestNumbers();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(false, TAG, "onPostViewCreated");

        adapter = new DailyDigestAdapter(activity);
        adapter.setItemClickObserver(itemClickObserver);

        View header = LayoutInflater.from(appContext).inflate(R.layout.list_header_daily_digest, null);
        header.findViewById(R.id.daily_digest_skip).setOnClickListener(clickListener);
        headerDescription = (TextView) header.findViewById(R.id.daily_digest_header_description);
        // Until results arrive, the header shows the fixed count of five.
        headerDescription.setText(getQuantityText(
                R.plurals.daily_digest_header_description, digestCount, digestCount));

        View footer = LayoutInflater.from(appContext).inflate(R.layout.list_footer_daily_digest, null);
        footer.findViewById(R.id.list_footer_title).setOnClickListener(clickListener);
        numberViews.clear();
        numberViews.add((ImageView)footer.findViewById(R.id.list_footer_daily_digest_number1));
        numberViews.add((ImageView)footer.findViewById(R.id.list_footer_daily_digest_number2));
        numberViews.add((ImageView)footer.findViewById(R.id.list_footer_daily_digest_number3));
        numberViews.add((ImageView)footer.findViewById(R.id.list_footer_daily_digest_number4));
        numberViews.add((ImageView)footer.findViewById(R.id.list_footer_daily_digest_number5));

        listView = (ListView) findView(R.id.daily_digest_listview);
        listView.addHeaderView(header);
        // The footer is added as not selectable, so tapping it does not count as a list item
        // click; only its title has a listener.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);

        setupEmptyView();
    }

    private void setupEmptyView() {
        emptyView = findView(R.id.daily_digest_empty_view);

        // The empty state inflates its own copy of the header, because the list's header view
        // already has a parent.
        View emptyHeader = LayoutInflater.from(appContext).inflate(R.layout.list_header_daily_digest, null);
        TextView emptyHeaderDescription = (TextView) emptyHeader.findViewById(R.id.daily_digest_header_description);
        emptyHeaderDescription.setText(getQuantityText(
                R.plurals.daily_digest_header_description, digestCount, digestCount));
        LinearLayout container = (LinearLayout)findView(R.id.daily_digest_empty_container);
        container.addView(emptyHeader, 0);
        container.findViewById(R.id.daily_digest_empty_view_title).setOnClickListener(clickListener);

        // The retry button lives in a child fragment found by id; its click repeats requestUrls
        // with the stored urlIds.
        retryButtonFragment = (DailyDigestRetryButtonFragment)getChildFragmentManager().findFragmentById(R.id.retry_button_fragment);
        retryButtonFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUrls(urlIds);
            }
        });
    }

    public void requestUrls(List<String> urlIds) {
        SuLog.infoIf(false, TAG, "requestUrls");

        // A null or empty list shows the empty state without any network call and leaves the
        // stored urlIds unchanged.
        if (urlIds == null || urlIds.isEmpty()) {
            SuLog.infoIf(false, TAG, "*** StumbleIds is NULL or empty!");
            showEmptyState();
            return;
        }

        this.urlIds = urlIds;

        showProgress(false);
        SuRequestObserverResultAndroid processor = new SuRequestObserverResultAndroid(this) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel result) {
                handleSuccess(request, (UrlsModel) result);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel result) {
                handleFailure(request, (UrlsModel)result);
            }

            public void handleSuccess(ApiRequest request, UrlsModel data) {
                SuLog.infoIf(false, TAG, "*** onResultSuccess[getSuUrlByUrlIds]");
                List<ModelUrl> items = new ArrayList<ModelUrl>();
                // Cleared first, so a second successful response replaces the links instead of
                // adding to them.
                stumbleIds.clear();

                // 8 returned urls give 5 items, and 3 give 3.
                for (int i = 0; i < Math.min(data.urls.getSize(), digestCount); i++) {
                    ModelUrl model = new ModelUrl(data.urls.get(i));
                    stumbleIds.add(model.getLink());
                    items.add(model);
                }

                hideProgress();

                // A success with zero urls is treated like a failure and shows the empty state.
                if (!items.isEmpty()) {
                    updateTitleDescription();
                    updateDigestNumbers();
                    adapter.setUrls(items);
                    ViewUtil.setViewVisible(listView, true);
                    ViewUtil.setViewVisible(emptyView, false);
                } else {
                    SuLog.infoIf(false, TAG, "*** *** Empty URLs.");
                    showEmptyState();
                }
            }

            public void handleFailure(ApiRequest request, UrlsModel data) {
                SuLog.infoIf(false, TAG, "*** onResultFailed[getSuUrlByUrlIds]");

                hideProgress();
                showEmptyState();
            }
        };

        // All stored ids are sent, even though only the first five results are kept.
        Registry.apiClient.getUrls(processor, this.urlIds.toArray(new String[this.urlIds.size()]));
    }

    private void showEmptyState() {
        SuLog.infoIf(false, TAG, "showEmptyState");
        ViewUtil.setViewVisible(listView, false);
        ViewUtil.setViewVisible(emptyView, true);
        // Re-enables the retry button's view so the user can try again.
        retryButtonFragment.getView().setEnabled(true);
    }

    public void setRefreshListener(final NotifyCallback refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void updateTitleDescription() {
        SuLog.infoIf(false, TAG, "updateTitleDescription");

        if (stumbleIds != null) {
            // The header count follows the number of loaded items; 3 items pass 3 as both the
            // quantity and the format argument.
            headerDescription.setText(getQuantityText(
                    R.plurals.daily_digest_header_description, stumbleIds.size(), stumbleIds.size()));
        }
    }

    private void updateDigestNumbers() {
        SuLog.infoIf(false, TAG, "updateDigestNumber");

        if (stumbleIds != null) {
            int size = stumbleIds.size();
            // Only the first min(size, 5) markers are updated. With 3 ids, markers 0 to 2 become
            // visible and are selected when their link is in DailyDigestCache, while markers 3 and
            // 4 keep their previous state.
            for (int i = 0; i < Math.min(size, digestCount); i++) {
                ImageView view = numberViews.get(i);
                if (DailyDigestCache.contains(stumbleIds.get(i))) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
                ViewUtil.setViewVisible(view, true);
            }
        }
    }
}
