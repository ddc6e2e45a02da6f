/*
 * Shows items from a StumbleManager (a StumbleWorker unless one is set earlier) as pages of a
 * ViewPager, with one ContextualStumblePageFragment per page. setupViews builds the worker if
 * needed, registers stumbleResultListener with it and attaches the adapter. Worker results, page
 * selections and page-finished callbacks all lead to loadCurrentStumblePage or
 * loadNextStumbleIntoFragment. These start at most one WebView load per call, starting from the
 * current item. setModeWithUrlId picks the mode and sets stumbleStarted, which onResumeRefresh
 * needs before it refreshes. retryCount, errorShown, urlIds and currentPosition are state shared
 * by these callbacks.
 */
package com.obrotia.android.app.fragment.stumble;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.ErrorOutOfStumbleActivity;
import com.obrotia.android.app.activity.ReportAnIssueActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.StumblePagerAdapter;
import com.obrotia.android.app.fragment.OptionsMenuFragment;
import com.obrotia.android.app.interfaces.StumbleDataView;
import com.obrotia.android.app.interfaces.StumbleItemView;
import com.obrotia.android.app.interfaces.ItemCallback;
import com.obrotia.android.app.interfaces.StumbleManager;
import com.obrotia.android.app.interfaces.StumbleResultListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.stumble.StumbleWorker;
import com.obrotia.android.app.view.widget.SuViewPager;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.GuessesModel;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricBufferInvalidated;
import com.obrotia.metricreport.metrics.SuMetricEnum;

import java.util.HashSet;
import java.util.List;

public class ContextualStumbleFragment extends OptionsMenuFragment implements StumbleDataView {

  private static final String TAG = ContextualStumbleFragment.class.getSimpleName();
  /**
   * The offscreen page limit is read from the A/B test value once, when the class is initialised,
   * so a later change to that value does not reach pagers made afterwards.
   */
  private static final int PAGE_LIMIT = LeanPlumABTestVariable.maxRetries;

  private SuViewPager viewPager;
  private StumblePagerAdapter pagerAdapter;

  /**
   * Created by whichever of setupViews or setModeWithUrlId runs first; both check for null so the
   * other reuses it.
   */
  private StumbleManager stumbleWorker;
  /**
   * The host activity, set in onAttach; it supplies endless mode and the page count, and is told
   * the current item.
   */
  private StumbleItemView stumbleListener;

  /**
   * Counts consecutive loadCurrentStumblePage calls that found no usable item; retrying stops once
   * it reaches 10, and a valid item resets it to 0.
   */
  private int retryCount;
  /**
   * Makes the out-of-stumbles screen start only once per run of failed loads; cleared together
   * with retryCount.
   */
  private boolean errorShown = false;
  private boolean stumbleStarted = false;

  private SuStumbleMode stumbleMode;
  /**
   * Distinct guess url ids collected in mode 13; a new empty set is made on every setModeWithUrlId
   * call.
   */
  private HashSet<String> urlIds;
  /**
   * Time of the last accepted showNextStumblePage call, used for its 500 ms throttle.
   */
  private long lastPageChangeTime;
  /**
   * The page selected before the current selection; onPageSelected logs the click against this
   * item before overwriting it.
   */
  private int currentPosition;

  @Override
  public void onAttach(Activity activity) {

    SuLog.debugIf(false, TAG, "onAttach");

    super.onAttach(activity);
    try {
      stumbleListener = (StumbleItemView) activity;
    } catch (ClassCastException e) {
      // Rethrows with a message naming the activity, so a host without StumbleItemView fails at
      // attach time rather than at first use.
      throw new ClassCastException(activity.toString() + " must implement OnStumbleListener");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_stumble_fragment, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.menu_stumble_reload:
        // Reloads only the page fragment at the pager's current index.
        pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()).reloadStumble();
        break;
      case R.id.menu_stumble_report:
        ReportAnIssueActivity.start(activity, getCurrentStumble());
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_contextual_stumble;
  }

  @Override
  public void setupViews() {

    SuLog.infoIf(false, TAG, "onPostViewCreated");

    // The worker may already exist because setModeWithUrlId can run before the view is created.
    // Reusing it keeps the mode and items already set.
    if (stumbleWorker == null) {
      stumbleWorker = new StumbleWorker();
    }

    viewPager = (SuViewPager) findView(R.id.stumble_pager);
    // Keeps up to PAGE_LIMIT pages on each side alive, so loadNextStumbleIntoFragment can find
    // loaded neighbours registered in the adapter.
    viewPager.setOffscreenPageLimit(PAGE_LIMIT);
    viewPager.addOnPageChangeListener(pageChangeListener);
    viewPager.setPageMargin(getResources().getInteger(R.integer.view_pager_margin));
    viewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

    // From here on worker results go to stumbleResultListener; onDestroyView swaps in the NO_OP
    // listener.
    stumbleWorker.load(stumbleResultListener);

    pagerAdapter = new StumblePagerAdapter(getFragmentManager(), this, stumbleListener, viewPager);
    viewPager.setAdapter(pagerAdapter);
    // The pages are made at the pager's first layout, which may come after the first items: they
    // are given their items and loaded then.
    viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed at once, so the initial load runs only on the first layout pass.
        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        loadNextStumbleIntoFragment();
      }
    });
  }

  @Override
  public void onResumeRefresh() {

    SuLog.infoIf(false, TAG, "refreshFragment");

    SuLog.infoIf(false, TAG, "*** mIsStumbleStarted: " + stumbleStarted);

    // stumbleStarted is set only in setModeWithUrlId, so nothing is refreshed before a mode has
    // been chosen.
    if (stumbleStarted) {
      // Metrics are reported before the refresh, with the worker in its pre-refresh state.
      reportStumbleMetrics();
      stumbleWorker.refresh();
    }
  }

  @Override
  public void onResume() {

    SuLog.infoIf(false, TAG, "onResume");
    super.onResume();

    // Logs the event with the item at the pager's current index, not with what the page fragment
    // holds.
    SuMetrics.logEvent(stumbleMode, getCurrentStumble(), "appOpen");
  }

  @Override
  public void onPause() {

    SuLog.infoIf(false, TAG, "onPause");
    super.onPause();

    SuMetrics.logEvent(stumbleMode, getCurrentStumble(), "appClose");
  }

  @Override
  public void onStop() {

    SuLog.infoIf(false, TAG, "onStop");
    super.onStop();
    stumbleWorker.resume();
    stumbleWorker.pause();
    pagerAdapter.stopStumbleFragments();
  }

  @Override
  public void onDestroyView() {

    SuLog.infoIf(false, TAG, "onDestroyView");
    super.onDestroyView();

    // viewPager stays null when the view was never set up, hence the check.
    if (viewPager != null) {
      viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    if (stumbleWorker != null) {
      // Later results go nowhere instead of touching the destroyed pager and adapter.
      stumbleWorker.load(StumbleResultListener.NO_OP);
    }
  }

  @Override
  public boolean handleBackPress() {
    // False when no fragment is registered at the current index, so the back press falls through
    // to the caller.
    return ((getCurrentFragment()) != null && (getCurrentFragment().handleBackPress()));
  }

  @Override
  public void setMode(SuStumbleMode suStumbleMode) {
    // A null url id selects the plain mode-change branch of setModeWithUrlId.
    setModeWithUrlId(suStumbleMode, null);
  }

  @Override
  public boolean isEndless() {
    return stumbleListener.isEndless();
  }

  @Override
  public int getPageCount() {
    return stumbleListener.getPageCount();
  }

  @Override
  public void setModeWithUrlId(SuStumbleMode suStumbleMode, String urlId) {

    SuLog.infoIf(false, TAG, "startStumbling - stumbleMode: " + suStumbleMode.type + ", urlId: " +
            urlId);

    urlIds = new HashSet<>();
    stumbleMode = suStumbleMode;

    if (stumbleWorker == null) {
      stumbleWorker = new StumbleWorker();
    }

    if (urlId == null) {
      stumbleWorker.setMode(suStumbleMode);
    } else { // set mode w/ args

      // With a url id, the new item goes right after the current page: current item 3 gives
      // nextItem 4, and without a pager nextItem is 0.
      Integer nextItem = 0;
      if (null != viewPager) {
        nextItem = viewPager.getCurrentItem() + 1;
        if (activity instanceof StumbleActivity && !((StumbleActivity) activity).isEndless()) {
          Integer pageNumber = ((StumbleActivity) activity).getPageCount();
          ((StumbleActivity) activity).setPageNumber(pageNumber + 1);
          pagerAdapter.notifyDataSetChanged();
        }
      }

      stumbleWorker.setModeWithArgs(suStumbleMode, urlId, nextItem);

      if (null != viewPager) {
        // Moves the pager to the inserted item, which triggers onPageSelected.
        viewPager.setCurrentItem(nextItem);   //advance position
      }
    }

    // From now on onResumeRefresh refreshes the worker.
    stumbleStarted = true;
    stumbleWorker.refresh();
  }

  @Override
  public void showNextStumblePage() {

    // A second call 300 ms after the last accepted one returns without moving; the timestamp is
    // updated only for accepted calls.
    if (System.currentTimeMillis() - lastPageChangeTime < 500) {   //do not allow gestures to be too fast
      return;
    }
    lastPageChangeTime = System.currentTimeMillis();

    int nextItem = viewPager.getCurrentItem() + 1;

    Log.d(TAG, "showNextStumblePage: " + String.valueOf(nextItem));

    // ViewPager clamps the index to the adapter's count, so on the last page this stays where it
    // is.
    viewPager.setCurrentItem(nextItem);

  }

  @Override
  public void stop() {
    stumbleWorker.stop();
  }

  @Override
  public List<UrlModel> getItems() {
    return stumbleWorker.getItems();
  }

  @Override
  public void setPagerEnabled(boolean enabled) {
    viewPager.setEnabled(enabled);
  }

  @Override
  public UrlModel getStumbleItem(int position) {
    return stumbleWorker.getItemAt(position);
  }

  private UrlModel getCurrentStumble() {
    // The item comes from the worker's list at the pager index, so it may differ from what the
    // page fragment has loaded.
    return getStumbleItem(viewPager.getCurrentItem());
  }

  private ContextualStumblePageFragment getCurrentFragment() {
    return pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
  }

  private UrlModel getCurrentPageUrl() {

    ContextualStumblePageFragment fragment = getCurrentFragment();
    if (fragment != null) {
      return fragment.getSuUrl();
    }

    // Null when no fragment is registered at the current index.
    return null;
  }

  private void loadCurrentStumblePage() {

    SuLog.infoIf(false, TAG, "doLoadCurrentStumblePage");

    int position = viewPager.getCurrentItem();
    UrlModel urlModel = stumbleWorker.getItemAt(position);

    // An item counts as usable only when it exists and has a url id.
    if (urlModel != null && urlModel.urlId != null) {

      // The sponsored metric is sent only when the item differs from what the current fragment
      // already shows, so reselecting an unchanged page does not send it twice.
      if (!urlModel.isSameUrl(getCurrentPageUrl())) {
        SuLog.infoIf(false, TAG, "*** [" + position + "] url: " + urlModel.urlId);

        if (urlModel.sponsored) {
          Log.d(TAG, "*** *** Current stumble is sponsored..");
          SuMetricEnum.send(MetricAction.STUMBLE_SPONSOR_PAGE);
        }
      }

    } else {

      // Post-increment: with retryCount 9 the test passes and it becomes 10; the next failing call
      // sees 10, fails, and goes on to the out-of-stumbles branch.
      if (retryCount++ < 10) {
        if (urlModel == null) {
          SuLog.infoIf(false, TAG, "*** [" + position + "] does not have a valid suUrl - retryCount: " +
                  retryCount);
        } else if (urlModel.urlId == null) {
          SuLog.warningIf(false, TAG, "*** [" + position + "] does not have a valid suUrl.urlid. Removing" +
                  " from StumbleWorker - retryCount: " + retryCount);

          // An item without a url id is dropped before refreshing; a null item is just refreshed.
          stumbleWorker.removeItem(position);
        }

        stumbleWorker.refresh();

      } else if (stumbleListener.isEndless()) { // ran out of stumbles? show OOS.
        if (!errorShown) {

          errorShown = true;

          SuLog.infoIf(false, TAG, "*** [" + position + "] ran out of stumbles - retryCount: " +
                  retryCount);

          // Reached only in endless mode once retries are exhausted; errorShown keeps repeated
          // failures from starting the activity again.
          ErrorOutOfStumbleActivity.start(getActivity());
        }
      } else {
        SuLog.infoIf(false, TAG, "*** [" + position + "] Not endless stumble. Out of stumble not " +
                "displayed.");
      }
    }
    // A usable item clears both failure counters, so the next failure starts from 0 retries.
    if (urlModel != null && urlModel.urlId != null) { // reset retry count

      Log.d(TAG, "*** reset retryCount.");

      retryCount = 0;
      errorShown = false;

      stumbleWorker.addItem(urlModel);
    }

    // Runs on every path, including after a failed lookup, so pages already holding items can
    // still load.
    loadNextStumbleIntoFragment();
  }

  private void loadNextStumbleIntoFragment() {

    SuLog.infoIf(false, TAG, "doLoadNextStumbleIntoFragment");

    // Lets the adapter update its fragments' items before one is picked for loading.
    pagerAdapter.updateStumbleUrls();

    int i = viewPager.getCurrentItem();
    ContextualStumblePageFragment fragment = pagerAdapter.getRegisteredFragment(i);

    // Walks forward from the current index and loads the first attached fragment whose page is not
    // loaded, then returns; each finished page calls pageEventListener.onReset, which comes back
    // here, so pages load one after another. The walk ends at the first index with no registered
    // fragment.
    while (fragment != null) {
      if (fragment.isAdded()) {
        fragment.isWebPageLoaded();
      }
      if (fragment.isAdded() && !fragment.isWebPageLoaded()) {
        SuLog.infoIf(false, TAG, "*** Loading fragment[" + i + "]");
        fragment.loadUrlIntoWebView(pageEventListener);
        return;
      }
      fragment = pagerAdapter.getRegisteredFragment(++i);
    }
    SuLog.infoIf(false, TAG, "*** Already loaded.");
  }

  /**
   * Listener/callback for page-to-page events in ViewPager.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager
          .OnPageChangeListener() {

    // True from a drag start until idle, or until settling after a drag that already changed
    // pages.
    private boolean isDragging = false;
    // -1 before any scroll and 0 after idle; either way the next non-zero offset is only stored as
    // a baseline.
    private float lastOffset = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      SuLog.verboseIf(false, TAG, "onPageScrolled - position: " + position + ", positionOffset: " +
              positionOffset);

      // An offset of 0 means the pager rests on a page, so neighbours need no fading.
      if (positionOffset == 0) {
        return;
      }

      // Repeated identical offsets give no direction and are skipped.
      if (lastOffset == positionOffset) {
        return;
      }

      if (lastOffset <= 0) {
        lastOffset = positionOffset;
        return;
      }

      int prevPos = viewPager.getCurrentItem();
      // if scrolling  backwards
      if ((positionOffset - lastOffset) < 0) {
        lastOffset = positionOffset;

        // Treat offsets below 0.1 as 0.
        if (positionOffset < 0.1) {
          positionOffset = 0;
        }

        QuickReturnHelper
                .applyAlphaToNeighbors(pagerAdapter, prevPos, 1.0f - positionOffset);

      } else { // scrolling forwards

        lastOffset = positionOffset;

        // Set the offset to 1.0 if offset is close to 1.0
        if (positionOffset > 0.95) {
          positionOffset = 1.0f;
        }

        QuickReturnHelper
                .applyAlphaToNeighbors(pagerAdapter, prevPos, positionOffset);

      }
    }

    @Override
    public void onPageSelected(int position) {

      SuLog.infoIf(false, TAG, "onPageSelected: " + position);

      SuMetrics.logEvent(stumbleMode, stumbleWorker.getItemAt(currentPosition), "nextStumbleClick");
      // The worker's position is updated first so the metrics and loadCurrentStumblePage below
      // work on the new page.
      stumbleWorker.setPosition(position);

      reportStumbleMetrics();

      loadCurrentStumblePage();

      // Skipped while retryCount is 10 or more, after loadCurrentStumblePage has used up its
      // retries.
      if (retryCount < 10) {
        stumbleWorker.refresh();
      }

      stumbleListener.setItem(position, getCurrentStumble());

      currentPosition = position;
      pagerAdapter.onPageSelected(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

      int prevPos = viewPager.getCurrentItem();

      switch (state) {
        case ViewPager.SCROLL_STATE_IDLE:
          SuLog.warningIf(false, TAG, "SCROLL_STATE_IDLE - currentPage: " + prevPos);
          isDragging = false;
          // Zero, like the initial -1, makes the next scroll's first offset a baseline only.
          lastOffset = 0;
          break;

        case ViewPager.SCROLL_STATE_DRAGGING:
          SuLog.warningIf(false, TAG, "SCROLL_STATE_DRAGGING - currentPage: " + prevPos);
          isDragging = true;
          // Syncs the quick-return header of the page being dragged from at drag start.
          QuickReturnHelper
                  .syncQuickReturnView(pagerAdapter, prevPos);
          break;

        case ViewPager.SCROLL_STATE_SETTLING:
          SuLog.warningIf(false, TAG, "SCROLL_STATE_SETTLING - currentPage: " + prevPos);

          // A drag that already moved the selection needs no sync here; otherwise, as in
          // programmatic moves, the page before the current one is synced.
          if (isDragging && currentPosition != prevPos) {
            isDragging = false;
            return;
          } else { // scrolling programmatically
            QuickReturnHelper
                    .syncQuickReturnView(pagerAdapter, prevPos - 1);
          }
          break;
      }
    }
  };

  private StumbleResultListener stumbleResultListener = new StumbleResultListener() {

    @Override
    public void onResult(Object result) {

      SuLog.infoIf(false, TAG, "onStumbleRequestDone");

      // in stumble mode 13 the url ids of the guesses are kept in the hashset
      if (stumbleMode.type == 13 && result instanceof GuessesModel) {
        Integer oldSize = urlIds.size();
        GuessesModel guesses = (GuessesModel) result;

        // Null guesses and guesses without an id are skipped; the set drops duplicates.
        for (UrlModel url : guesses.getGuesses()) {
          if (url != null && url.urlId != null) {
            urlIds.add(url.urlId);
          }
        }
        Integer newSize = urlIds.size();

        //and from the hashset we push the number of pages in the activity stumble
        if (newSize > oldSize) {
          ((StumbleActivity) activity).setPageNumber(newSize);
          pagerAdapter.notifyDataSetChanged();
        }
      }

      loadCurrentStumblePage();
      // The host is given the item at the current index after the load attempt, which may be null.
      stumbleListener.addItem(getCurrentStumble());
    }

    @Override
    public void onError(SuException exception) {
      // Errors are only logged; no retry or page update happens here.
      SuLog.infoIf(false, TAG, "onStumbleRequestError");
    }

    @Override
    public void onSuccess() {
      SuLog.infoIf(false, TAG, "onStumbleInvalidated");
      // Only the adapter's page items are updated; no load is started.
      pagerAdapter.updateStumbleUrls();
    }
  };

  private ItemCallback pageEventListener = new ItemCallback() {

    @Override
    public void onReset() {

      // Page-finished events can arrive after the fragment is detached; those are dropped.
      if (getActivity() == null) {
        return;
      }

      SuLog.infoIf(false, TAG, "onPageFinished");

      // Continues the chain: the next unloaded page after the current one starts loading.
      loadNextStumbleIntoFragment();
    }

    @Override
    public void onSelected(int position) {}

    @Override
    public void onItemUpdated(UrlModel urlModel) {}
  };

  private void reportStumbleMetrics() {

    // Nothing is reported unless the A/B test switch is on.
    if (LeanPlumABTestVariable.enabled) {

      int stumblesConsumed = stumbleWorker.getPositionOf(-1);
      int stumblesBuffered = stumbleWorker.findIndex(LeanPlumABTestVariable.sessionTimeoutMillis,
              LeanPlumABTestVariable.pendingCount);
      // Sent only when findIndex gives a positive count; the last argument is the difference of
      // the two getPositionOf results, e.g. 12 and 5 give 7.
      if (stumblesBuffered > 0) {
        int stumblesSinceLastSession = stumbleWorker.getPositionOf(LeanPlumABTestVariable
                .pendingCount);

        SuMetricBufferInvalidated.send(LeanPlumABTestVariable.sessionTimeoutMillis,
                LeanPlumABTestVariable.pendingCount, stumblesBuffered, stumblesSinceLastSession,
                stumblesConsumed - stumblesSinceLastSession);
      }
    }
  }
}
