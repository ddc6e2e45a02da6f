/*
 * Shows one pager page: a header bound to a ModelUrl and a SuStumbleWebView that loads the page's
 * UrlModel. The parent sets the index, host, pager and item through setPosition,
 * setStumbleListener, setViewPager and setSuUrl, then calls loadUrlIntoWebView with a callback.
 * The fragment is the WebView's page-loaded listener. In onSelected, progress 100 on a page that
 * is neither stopped nor loaded marks it loaded, aligns the WebView scroll with the quick-return
 * header and calls the parent's callback. pageLoaded and stopped decide which progress events
 * count; setupViews must run before setSuUrl has any effect.
 */
package com.obrotia.android.app.fragment.stumble;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.obrotia.android.app.R;
import com.obrotia.android.app.contextmenu.WebContextMenuListener;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.fragment.list.StumbleLikersFragment;
import com.obrotia.android.app.interfaces.StumbleItemView;
import com.obrotia.android.app.interfaces.ItemCallback;
import com.obrotia.android.app.item.PreviewHeaderItem;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.SuViewPager;
import com.obrotia.android.app.view.widget.QuickReturnView;
import com.obrotia.android.app.view.widget.webview.NotifyingWebView;
import com.obrotia.android.app.view.widget.webview.SuStumbleWebView;
import com.obrotia.android.app.view.widget.webview.VideoEnabledWebChromeClient;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.metrics.SuMetricViewLikers;

public class ContextualStumblePageFragment extends BaseFragment implements ItemCallback {

  private static final String TAG = ContextualStumblePageFragment.class.getSimpleName();

  private SuStumbleWebView stumbleWebView;
  private StumbleItemView stumbleListener;
  /**
   * The parent's callback; NO_OP from setupViews until a load starts, and again after onDestroy.
   */
  private ItemCallback listener;

  /**
   * Set when progress first reaches 100 after a load; cleared by a new load, reload or item
   * change.
   */
  private boolean pageLoaded = false;
  /**
   * Set by stopLoading so later progress events are ignored until loadUrlIntoWebView or
   * reloadStumble clears it.
   */
  private boolean stopped = false;

  private QuickReturnView quickReturn;
  private ModelUrl modelUrl;
  private PreviewHeaderItem previewHeader;

  private View headerView;
  /**
   * -1 until setPosition is called; only used in logs and for the QuickReturnView.
   */
  private int position = -1;
  /**
   * Null unless setViewPager was called; used to turn paging off during fullscreen video.
   */
  private SuViewPager viewPager;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_contextual_stumble_page_with_header;
  }

  @Override
  public void setupViews() {

    SuLog.infoIf(false, TAG, "onPostViewCreated[" + position + "]");

    modelUrl = new ModelUrl();
    previewHeader = new PreviewHeaderItem();
    // Page events that arrive before any load go to NO_OP instead of a missing callback.
    listener = NO_OP;

    // The quick return must exist first, because setupWebView registers it as the WebView's event
    // listener.
    setupQuickReturn();
    setupWebView();

    // A tap on the page's likes count shows who liked the page, over the page.
    findView(R.id.header_likes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a link there is nothing to show likers for, so the tap does nothing; the likers
        // list goes over the page's nonVideoLayout.
        if (modelUrl.hasLink()) {
          SuMetricViewLikers.send(modelUrl.getLink());
          getChildFragmentManager().beginTransaction().add(R.id.nonVideoLayout,
                  StumbleLikersFragment.newInstance(modelUrl.getLink(), modelUrl.getItem().discovererId)).commit();
        }
      }
    });
  }

  @Override
  public void onResume() {

    SuLog.infoIf(false, TAG, "onResume[" + position + "]");

    super.onResume();
    // Null after destroyWebView, hence the checks in the lifecycle methods.
    if (stumbleWebView != null) {
      stumbleWebView.onResume();
    }
  }

  @Override
  public void onPause() {

    SuLog.infoIf(false, TAG, "onPause[" + position + "]");

    super.onPause();
    if (stumbleWebView != null) {
      stumbleWebView.onPause();
    }
  }

  @Override
  public void onDestroyView() {

    SuLog.infoIf(false, TAG, "onDestroyView[" + position + "]");

    super.onDestroyView();
    if (stumbleWebView != null) {
      // Scroll events after the view is gone no longer reach the quick-return header.
      stumbleWebView.setOnWebEventListener(NotifyingWebView.WebEventListener.NO_OP);
    }
  }

  @Override
  public void onDestroy() {

    SuLog.infoIf(false, TAG, "onDestroy[" + position + "]");

    previewHeader.clearImage();
    listener = NO_OP;

    destroyWebView();

    super.onDestroy();
  }

  private void setupQuickReturn() {

    SuLog.infoIf(false, TAG, "setupQuickReturn[" + position + "]");

    headerView = findView(R.id.header);
    // Takes position as it is when the view is set up, so setPosition must come first for the
    // header to get the real index.
    quickReturn = new QuickReturnView(position, getActivity(), headerView);
  }

  private void setupWebView() {

    SuLog.infoIf(false, TAG, "setupWebView[" + position + "]");

    stumbleWebView = (SuStumbleWebView) findView(R.id.web_view_header_core);
    stumbleWebView.setOnWebEventListener(quickReturn);
    stumbleWebView.setProgressBar((ProgressBar) findView(R.id.stumble_web_view_progressbar));
    stumbleWebView.setOnCreateContextMenuListener(new WebContextMenuListener(getActivity()));
    // Progress updates come back through onSelected.
    stumbleWebView.setOnPageLoadedListener(this);

    View nonVideoLayout = findView(R.id.nonVideoLayout);
    ViewGroup videoLayout = (ViewGroup) findView(R.id.videoLayout);
    stumbleWebView.setVideoFullscreenViews(nonVideoLayout, videoLayout, new VideoEnabledWebChromeClient.FullscreenListener() {
      @Override
      public void onFullscreenChanged(boolean isFullscreen) {

        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        // Entering fullscreen turns off paging and hides the toolbar and host view; leaving it
        // undoes each step in the same order.
        if (isFullscreen) {
          viewPager.setPagingEnabled(false);
          stumbleListener.setToolbarVisible(false);
          stumbleListener.getToolbar().getRootView().setBackgroundColor(Color.BLACK);
          stumbleListener.getToolbar().setVisibility(View.GONE);
          stumbleListener.getView().setVisibility(View.GONE);
          attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
          attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          window.setAttributes(attrs);
          // SYSTEM_UI_FLAG_LOW_PROFILE and SYSTEM_UI_FLAG_VISIBLE exist from API level 14 on.
          if (Build.VERSION.SDK_INT >= 14) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
          }
        } else {
          viewPager.setPagingEnabled(true);
          stumbleListener.setToolbarVisible(true);
          stumbleListener.getToolbar().getRootView().setBackgroundColor(Color.WHITE);
          stumbleListener.getToolbar().setVisibility(View.VISIBLE);
          stumbleListener.getView().setVisibility(View.VISIBLE);
          attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
          attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          window.setAttributes(attrs);
          if (Build.VERSION.SDK_INT >= 14) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
          }
        }
      }
    });
  }

  /**
   * Passes a back press to the WebView.
   * @return the WebView's result for the back press.
   */
  public boolean handleBackPress() {

    return stumbleWebView.handleBackPress();
  }

  /**
   * This will stop the webview from loading and change the flag accordingly.
   */
  public void stopLoading() {

    SuLog.infoIf(false, TAG, "stopLoading[" + position + "]");

    // Set even when the page has already loaded, so any later progress events are ignored too.
    stopped = true;

    if (stumbleWebView != null && !isWebPageLoaded()) {
      SuLog.infoIf(false, TAG, "*** stopped[" + position + "]");
      stumbleWebView.stopLoading();
    } else {
      SuLog.infoIf(false, TAG, "*** Webpage already loaded. Stop loading ignored.");
    }
  }

  /**
   * Destroy the webview.
   */
  private void destroyWebView() {

    SuLog.infoIf(false, TAG, "destroyWebView[" + position + "]");

    if (stumbleWebView != null) {
      // The listener is detached first, so the stop and destroy below raise no page-finished
      // callback here.
      stumbleWebView.setOnPageLoadedListener(ItemCallback.NO_OP);
      stumbleWebView.stopLoading();
      stumbleWebView.destroy();
      stumbleWebView = null;
    }
  }

  /**
   * Reloads the current URL in the WebView contained in the Fragment.
   */
  public void reloadStumble() {

    SuLog.infoIf(false, TAG, "reloadStumble[" + position + "]");

    // Clearing both flags lets the reloaded page's progress 100 count as finished again.
    pageLoaded = false;
    stopped = false;
    stumbleWebView.reload();
  }

  /**
   * Update Fragment with the new item and depending if it's different or not,
   * update the Webview as well.
   *
   * @param urlModel The new item.
   */
  public void setSuUrl(UrlModel urlModel) {

    SuLog.debugIf(false, TAG, "setSuUrl[" + position + "]");

    // modelUrl is created in setupViews, so items given before the view exists are dropped.
    if (modelUrl == null) {
      SuLog.infoIf(false, TAG, "*** setSuUrl - Fragment not yet created. Ignored.");
      return;

    } else if (modelUrl.matchesItem(urlModel)) {
      SuLog.infoIf(false, TAG, "*** setSuUrl - mModelUrl has already been set. Ignored.");
      return;

    } else if (modelUrl.hasLink() && urlModel != null && !modelUrl.matchesItem(urlModel)) {

      SuLog.infoIf(false, TAG, "*** setSuUrl[" + position + "]* updated: " + urlModel.url);

    } else {

      SuLog.infoIf(false, TAG, "*** setSuUrl[" + position +
              "] set: " + ((urlModel != null) ? urlModel.url : "NULL"));
    }

    // Any load in progress is stopped and pageLoaded cleared before the new item and header are
    // bound.
    resetContent();
    modelUrl.setItem(urlModel);
    updateHeader();
  }

  /**
   * Reset the content of the Webview and its corresponding boolean. Also, stop any background
   * loading of the page.
   */
  private void resetContent() {

    SuLog.debugIf(false, TAG, "resetContent[" + position + "]");

    pageLoaded = false;
    stumbleWebView.stopLoading();
  }

  /**
   * Update header view.
   */
  private void updateHeader() {

    SuLog.infoIf(false, TAG, "updateHeader[" + position + "]");
    previewHeader.bindModel(getActivity(), headerView, modelUrl);
  }

  /**
   * Return flag indicating whether the Webpage has been loaded or not.
   * @return true if completely loaded.
   */
  public boolean isWebPageLoaded() {

    // With no link and no url in the WebView the page is reported unloaded whatever pageLoaded
    // says, so the parent tries to load it.
    if (modelUrl != null && !modelUrl.hasLink() && stumbleWebView.getSuUrl() == null) {
      SuLog.verboseIf(false, TAG, "isWebPageLoaded[" + position + "]*: false");
      return false;
    }

    SuLog.verboseIf(false, TAG, "isWebPageLoaded[" + position + "]: " + pageLoaded);
    return pageLoaded;
  }

  /**
   * This will load the web page into the WebView if the Fragment has been created and has an actual
   * URL ready to load. Register callback for the current WebView's event.
   *
   * @param listener WebView callback for page events.
   */
  public void loadUrlIntoWebView(ItemCallback listener) {

    SuLog.infoIf(false, TAG, "loadUrlIntoWebView[" + position + "]");

    // An invisible fragment returns without storing the callback, so no onReset comes from this
    // page.
    if (!isVisible()) {
      SuLog.infoIf(false, TAG,"*** Not visible! Webview not loaded.");
      return;
    }

    if (modelUrl == null || !modelUrl.hasLink()) {
      SuLog.infoIf(false, TAG, "*** mModelUrl is NULL! Webview not loaded.");
      return;
    }

    UrlModel urlModel = modelUrl.getItem();
    UrlModel webViewSuUrl = stumbleWebView.getSuUrl();

    // Loads only when the WebView has no item, an item without id, or a different url id; the same
    // id leaves the current page as it is.
    if (webViewSuUrl == null || webViewSuUrl.urlId == null || !urlModel.urlId.equals(webViewSuUrl
            .urlId)) {
      SuLog.infoIf(false, TAG, "*** loadUrlIntoWebView[" + position + "]");

      // The callback is replaced only when a load actually starts.
      this.listener = listener;

      // flags
      stopped = false;
      pageLoaded = false;

      stumbleWebView.loadSuUrl(urlModel);
    } else {
      SuLog.infoIf(false, TAG, "*** Either suUrl is NULL, or same suUrl is already loaded! Webview not loaded.");
    }
  }

  /**
   * This will synchronize the scrollY of the WebView to the QuickReturn when a new page is loaded.
   * @param newScroll The scrollY value used by the header quick return.
   */
  public void syncScrollView(int newScroll) {

    SuLog.infoIf(false, TAG,"syncScrollView[" + position + "]: " + newScroll);

    if (stumbleWebView == null) {
      return;
    }

    int currentY = stumbleWebView.getHeaderScrollY();
    SuLog.infoIf(false, TAG, "*** currentY: " + currentY);

    // Only scrolls down: currentY 40 and newScroll 120 scroll to 120, while currentY 200 is left
    // as it is.
    if (currentY < newScroll) {
      SuLog.infoIf(false, TAG, "*** *** Scrolling to " + newScroll + "..");

      // The override flag is on only while setScrollY runs.
      quickReturn.setOverrideScroll(true);
      stumbleWebView.setDoNotNotify(true);
      stumbleWebView.setScrollY(newScroll);
      quickReturn.setOverrideScroll(false);

    } else {
      SuLog.infoIf(false, TAG, "*** *** Ignored!");
    }
  }

  /**
   * @return This Fragment's UrlModel.
   */
  public UrlModel getSuUrl() {
    return modelUrl.getItem();
  }

  /**
   * Set this Fragment's index position.
   * @param position The desired position index.
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * @return This Fragment's index position.
   */
  public int getPosition() {
    return position;
  }

  /**
   * @return Reference to this Fragment's QuickReturnView.
   */
  public QuickReturnView getQuickReturn() {
    return quickReturn;
  }

  @Override
  public void onReset() {}

  @Override
  public void onItemUpdated(UrlModel item) {
    SuLog.infoIf(false, TAG, "onPageError[" + position + "]");
  }

  @Override
  public void onSelected(int progress) {

    // Progress before any item is in the WebView is ignored.
    if (stumbleWebView.getSuUrl() == null) {
      return;
    }

    // pageLoaded makes this run once per load, even if progress 100 is reported more than once.
    if (!stopped && !pageLoaded && progress == 100) {

      SuLog.infoIf(false, TAG, "onPageFinished[" + position + "]");

      pageLoaded = true;
      //load the next page

      int scrollY = Math.abs(quickReturn.getHeaderTranslation());
      syncScrollView(scrollY);

      // Tells the parent this page is done, which starts loading the next page.
      listener.onReset();

    } else if (stopped) {
      SuLog.infoIf(false, TAG, "onPageFinished[" + position + "]: IGNORED because web page is stopped.");
    }
  }

  public void setStumbleListener(StumbleItemView stumbleListener) {
    this.stumbleListener = stumbleListener;
  }

  public void setViewPager(SuViewPager viewPager) {
    this.viewPager = viewPager;
  }

}
