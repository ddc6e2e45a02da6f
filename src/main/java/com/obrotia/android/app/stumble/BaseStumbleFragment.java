/*
 * Abstract fragment that drives a paged stumble view. A StumbleViewPager backed by a
 * StumbleAdapter supplies page positions, a StumbleModelWorker supplies the url for each position,
 * and a subclass-provided SuStumbleWebView shows it. init builds the worker, web view, pager and
 * touch controller, then attaches the web view, in that order. loadStumbles resets all of them to
 * position 0 for a new mode. Each url shown passes through loadCurrentStumblePage and onUrlShown,
 * which queue it as seen and report it through the worker. Page, adapter, result,
 * preview-dismissal and swipe events go to handler objects that each receive this fragment.
 */
package com.obrotia.android.app.stumble;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.ErrorOutOfStumbleActivity;
import com.obrotia.android.app.activity.ReportAnIssueActivity;
import com.obrotia.android.app.adapters.StumbleAdapter;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnStumbleListener;
import com.obrotia.android.app.interfaces.OnStumblePreviewDismissedListener;
import com.obrotia.android.app.interfaces.StumbleInterface;
import com.obrotia.android.app.view.widget.StumbleViewPager;
import com.obrotia.android.app.view.widget.TouchFrameLayout;
import com.obrotia.android.app.view.widget.webview.SuStumbleWebView;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

import java.util.List;

public abstract class BaseStumbleFragment
    extends BaseFragment
{
    static final String LOG_TAG = BaseStumbleFragment.class.getSimpleName();

    /**
     * Read once when the class loads; it is true when the preference is absent.
     */
    static boolean hideAbHint = SUApp.getInstance().getBooleanPreference("hide_ab_hint", true);

    /**
     * Pager index of the current stumble; loadStumbles sets it back to 0.
     */
    int currentPosition = 0;
    /**
     * Highest pager index shown so far; onUrlShown raises it and nothing here lowers it.
     */
    private int maxViewedPosition = 0;

    protected StumbleAdapter adapter;
    protected StumbleViewPager stumbleViewPager;
    protected SuStumbleMode stumbleMode;
    protected StumbleModelWorker modelWorker;
    protected OnStumbleListener stumbleListener;
    protected StumbleTouchController touchController;

    private ViewPager.OnPageChangeListener pageChangeListener = new StumblePageChangeListener(this);

    private StumbleInterface adapterListener = new StumbleAdapterListener(this);

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_generic_stumble;
    }

    @Override
    public void init()
    {
        initModelWorker();
        initWebView();
        initViewPager();
        initTouchController();
        // attachWebView comes last because StumbleFragment's version passes the web view that
        // initWebView created to touchController, which initTouchController creates.
        attachWebView();
    }

    private StumbleModelWorker.StumbleResultListener resultListener = new StumbleResultHandler(this);

    /**
     * Time in milliseconds of the last accepted showNextStumble call, used to drop calls that come
     * less than 500 ms apart.
     */
    private long lastNextTime = 0L;

    boolean initialized = false;

    private void initModelWorker()
    {
        modelWorker = new StumbleModelWorker();
        modelWorker.setResultListener(resultListener);
    }

    private void initViewPager()
    {
        adapter = new StumbleAdapter(fragmentManager, adapterListener);

        stumbleViewPager = (StumbleViewPager) findView(R.id.stumbles);
        stumbleViewPager.setAdapter(adapter);

        stumbleViewPager.setOnPageChangeListener(pageChangeListener);
        stumbleViewPager.setOnStumblePreViewDismissedListener(previewDismissedListener);
        // Keeps up to four pages on each side of the current one built, so nearby previews stay in
        // memory.
        stumbleViewPager.setOffscreenPageLimit(4);

        stumbleViewPager.resetPages();
        stumbleViewPager.setCurrentItem(0);
    }

    private void initTouchController()
    {
        touchController = new StumbleTouchController(activity, (TouchFrameLayout) findView(R.id.stumble_overlay), (StumbleViewPager) findView(R.id.stumbles));
        touchController.setSwipeListener(touchListener);
    }

    protected abstract void initWebView();

    protected abstract void attachWebView();


    public void onStumbleReady()
    {

    }

    /**
     * Set by loadStumbles, so onResume refills the buffer and refreshes previews only after a mode
     * has been loaded.
     */
    private boolean needsRefresh = false;

    @Override
    public void onStumbleEnter()
    {

    }

    /**
     * Cancels any in-flight request and clears placed stumbles and buffered guesses before
     * switching mode. With a urlId, that url is requested for position 0. While that request is in
     * flight, refillIfNeeded starts no guess request, because needsRefill requires that no request
     * is running.
     */
    public void loadStumbles(SuStumbleMode mode, String urlId)
    {
        stumbleMode = mode;
        modelWorker.cancelRequest();
        modelWorker.reset();
        modelWorker.setStumbleMode(mode);

        if (urlId != null)
        {
            modelWorker.requestStumbles(0, urlId, null);
        }

        stumbleViewPager.resetPages();
        stumbleViewPager.setCurrentItem(0);
        currentPosition = 0;

        modelWorker.refillIfNeeded();
        adapter.notifyDataSetChanged();

        // Loads position 0 at once; if no url is ready yet, the attempt counts toward the retries
        // in loadCurrentStumblePage.
        loadCurrentStumblePage();
        needsRefresh = true;
    }

    public void clearBuffer()
    {
        modelWorker.clearBuffer();
    }

    /**
     * True only when a web view exists and reports that its page has loaded.
     */
    public boolean isCurrentPageLoaded()
    {
        boolean isLoaded = false;

        if (getWebView() != null)
        {
            isLoaded = getWebView().isLoaded();
        }

        return isLoaded;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement OnStumbleListener; otherwise attaching fails with a
        // ClassCastException that names the activity.
        try
        {
            stumbleListener = (OnStumbleListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnStumbleListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_stumbles, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skipped until loadStumbles has run, since stumbleMode is still null before that.
        if (needsRefresh)
        {
            modelWorker.refillIfNeeded();
            adapter.notifyDataSetChanged();

            adapter.refreshPreviews();

            StumbleSessionManager.getInstance().setStumbleMode(stumbleMode);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The cancel must come first: reportSeen sends nothing while currentRequest is set, and
        // cancelRequest clears it.
        modelWorker.cancelRequest();
        modelWorker.reportSeen();
    }

    /**
     * Lets ErrorOutOfStumbleActivity start at most once for this fragment, since nothing here
     * resets the flag.
     */
    private boolean outOfStumblesShown = false;
    /**
     * Counts consecutive empty loads of the current page and is reset to 0 whenever a url is
     * found.
     */
    private int retryCount;

    /**
     * Queues the url as unreported before reportSeen runs, so the url goes out with the next
     * report or guess request unless it was already seen.
     */
    protected void onUrlShown(SuUrl url)
    {
        modelWorker.addToUnreported(url);

        getWebView().loadSuUrl(url);

        if (maxViewedPosition < stumbleViewPager.getCurrentItem())
        {
            maxViewedPosition = stumbleViewPager.getCurrentItem();
        }

        modelWorker.reportSeen();
    }

    /**
     * Asks the worker for the url at the pager's current index; the worker may take that url from
     * its guess buffer.
     */
    protected void loadCurrentStumblePage()
    {
        int position = stumbleViewPager.getCurrentItem();
        SuUrl su = modelWorker.getStumble(position);

        if (su == null || su.urlid == null)
        {
            // Because of the post-increment, ten misses in a row (retryCount 0 through 9) each
            // empty the slot and start a refill; the eleventh miss shows the out-of-stumbles
            // screen, and only once.
            if (retryCount++ < 10)
            {
                Log.d(LOG_TAG, "onLoadCurrentStumblePage() position: " + String.valueOf(position) + ", ran out of stumbles but retry: " + String.valueOf(retryCount));
                modelWorker.invalidatePosition(position);
            }
            else if (!outOfStumblesShown)
            {
                Log.d(LOG_TAG, "onLoadCurrentStumblePage() position: " + String.valueOf(position) + ", ran out of stumbles");
                outOfStumblesShown = true;
                ErrorOutOfStumbleActivity.start(getActivity());
            }
        }
        else
        {
            // Compares references, so only a SuUrl object different from the one in the web view
            // counts as new.
            if (su != getWebView().getSuUrl())
            {
                Log.d(LOG_TAG, "onLoadCurrentStumblePage() position: " + String.valueOf(position) + ", url: " + su.urlid);

                if (su.isSponsored)
                {
                    Log.d(LOG_TAG, "Current stumble is sponsered");
                }

                Log.d(LOG_TAG, "View pager isVisible: " + String.valueOf(stumbleViewPager.isPagerVisible()));

                // If the preview pager is visible, it is hidden three seconds after a new page is
                // chosen.
                if (stumbleViewPager.isPagerVisible())
                {
                    stumbleViewPager.hideAfterDelay(3000L);
                }
            }
        }

        if (su != null && su.urlid != null)
        {
            retryCount = 0;

            // This check runs before onUrlShown gives the url to the web view, so a sponsored page
            // is recorded only when it differs from the one already shown.
            if (su != getWebView().getSuUrl() && su.isSponsored)
            {
                //record ad impression
                AddToListMetric.record( MetricEvent.STUMBLE_SPONSOR_PAGE );
            }
        }

        onUrlShown(su);
    }

    /**
     * Drops any call less than 500 ms after the last accepted one. For example, after a call
     * accepted at 1000 ms, a call at 1300 ms returns early and one at 1600 ms goes through. An
     * accepted call shows the pager and moves it to the next index.
     */
    public void showNextStumble()
    {
        if (System.currentTimeMillis() - lastNextTime < 500)
        {
            return;
        }

        lastNextTime = System.currentTimeMillis();

        int position = stumbleViewPager.getCurrentItem() + 1;

        Log.d(LOG_TAG, "showNextStumblePage: " + String.valueOf(position));
        stumbleViewPager.showPager();
        stumbleViewPager.resetPages();
        stumbleViewPager.setCurrentItem(position);
    }

    /**
     * Goes through getStumble, so asking for the current stumble can take a url from the guess
     * buffer when the slot is empty.
     */
    public SuUrl getCurrentStumble()
    {
        return modelWorker.getStumble(stumbleViewPager.getCurrentItem());
    }

    protected abstract SuStumbleWebView getWebView();

    public void reloadPage()
    {
        if (getWebView() != null)
        {
            getWebView().reload();
        }
    }

    public void reportAnIssue()
    {
        ReportAnIssueActivity.start(activity, getCurrentStumble());
    }

    OnStumblePreviewDismissedListener previewDismissedListener = new PreviewDismissedHandler(this);

    private StumbleSwipeListener touchListener = new StumbleSwipeHandler(this);

    public void setTouchEnabled(boolean isEnabled)
    {
        touchController.setTouchEnabled(isEnabled);
    }

    /**
     * Returns the placed stumbles up to the worker's current position, with empty slots included
     * as null.
     */
    public List<SuUrl> getStumbleList()
    {
        return modelWorker.getStumbleList();
    }
}
