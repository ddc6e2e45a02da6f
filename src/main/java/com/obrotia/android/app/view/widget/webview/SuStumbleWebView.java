/*
 * Web view that shows one stumbled page at a time, loads it after a short delay and shapes back
 * navigation around a blank placeholder page. It owns a SuWebChromeClient and a SuWebViewClient,
 * both created in init, and its setters pass values to both. loadSuUrl stops any current load,
 * stores the UrlModel and its url in this view and both clients, then asks the view client to
 * start the load later; stopLoading clears that shared state again. canGoBack inspects the history
 * list so that neither the blank entry nor two entries of the same page count as a step back.
 */
package com.obrotia.android.app.view.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.interfaces.ItemCallback;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom implementation of WebView for stumbling the web.
 */
public class SuStumbleWebView extends VideoEnabledWebView {
    public static final String TAG = SuStumbleWebView.class.getSimpleName();
    /**
     * Records whether WebView.onPause has been passed on, so pause and resume reach the superclass
     * only in alternation; it starts false, so a resume before any pause is ignored.
     */
    private boolean paused;

    private SuWebViewClient webViewClient;
    private SuWebChromeClient chromeClient;

    private UrlModel suUrl;
    private String targetUrl;

    public SuStumbleWebView(final Context context) {
        // When useAppContextForWebView is set, the view is built on the application context
        // instead of the caller's one.
        super(LeanPlumABTestVariable.useAppContextForWebView ? SUApp.getInstance().getApplicationContext() : context);
        init();
    }

    public SuStumbleWebView(Context context, AttributeSet attrs) {
        super(LeanPlumABTestVariable.useAppContextForWebView ? SUApp.getInstance().getApplicationContext() : context, attrs);
        init();
    }

    public SuStumbleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(LeanPlumABTestVariable.useAppContextForWebView ? SUApp.getInstance().getApplicationContext() : context, attrs, defStyle);
        init();
    }


    @Override
    public void onResume() {
        SuLog.infoIf(false, TAG, "onResume");
        if (this.paused) {
            super.onResume();
            this.paused = false;
        } else {
            SuLog.infoIf(false, TAG, "*** Not paused. Ignored.");
        }
    }

    @Override
    public void onPause() {
        SuLog.infoIf(false, TAG, "onPause");
        if (!this.paused) {
            super.onPause();
            this.paused = true;
        } else {
            SuLog.infoIf(false, TAG, "*** Already paused. Ignored.");
        }
    }

    /**
     * Configure the WebView
     */
    private void init() {
        // In layout preview no settings are applied and neither client is created, so the client
        // fields stay null.
        if (isInEditMode()) {
            return;
        }

        setFilterTouchesWhenObscured(false);
        configureSettings();
        setHorizontalScrollBarEnabled(true);

        chromeClient = new SuWebChromeClient();
        webViewClient = new SuWebViewClient();

        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDisplayZoomControls(false);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // introduced in KitKat / API19
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
    }

    /**
     * Views required to use the video in fullscreen
     *
     * @param videoView
     * @param subView
     * @param listener
     */
    public void setVideoFullscreenViews(View videoView, ViewGroup subView, VideoEnabledWebChromeClient.FullscreenListener listener) {
        chromeClient.setContainers(videoView, subView, this);
        chromeClient.setFullscreenListener(listener);
    }

    /**
     * Sets the ProgressBar used to show load progress
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        // The same bar goes to both clients: the chrome client follows progress ticks, and the
        // view client shows it on start and hides it on finish, error or cancel.
        chromeClient.setProgressBar(progressBar);
        webViewClient.setProgressBar(progressBar);
    }

    public void setOnPageLoadedListener(ItemCallback pageLoadListener) {
        chromeClient.setPageLoadListener(pageLoadListener);
        webViewClient.setPageLoadListener(pageLoadListener);
    }

    /**
     * Loads the provided url
     *
     * @param suUrl
     */
    public void loadSuUrl(UrlModel suUrl) {
        SuLog.infoIf(false, TAG, "loadUrl");
        if (suUrl == null) {
            SuLog.infoIf(false, TAG, "*** url is NULL. Stopping..");
            stopLoading();
            loadUrl("about:blank");
            return;
        }

        // Identity, not equality, is compared, so the same UrlModel instance is ignored while an
        // equal but distinct object loads again.
        if (suUrl == this.suUrl) {
            SuLog.infoIf(false, TAG, "*** Same mSuUrl. Ignored.");
            return;
        }
        SuLog.infoIf(false, TAG, "*** id: " + suUrl.urlId);
        SuLog.infoIf(false, TAG, "*** url: " + suUrl.url);

        // stopLoading must run before the new state is stored, because it ends in clearState,
        // which nulls suUrl and targetUrl in this view and in both clients.
        stopLoading();
        this.suUrl = suUrl;
        targetUrl = suUrl.url;
        chromeClient.setTargetUrl(targetUrl);
        webViewClient.setSuUrl(this.suUrl);
        // History is wiped when the next page starts, and the actual load happens after the view
        // client's delay rather than here.
        webViewClient.setClearHistoryOnStart(true);
        webViewClient.startDelayedLoad(this);
    }

    /**
     * Handles back button presses properly
     *
     * @return boolean true if we handled the backpress
     */
    public boolean handleBackPress() {
        if (chromeClient.exitFullscreenIfShowing())
            return true;

        if (canGoBack()) {
            goBack();
            return true;
        }

        return false;
    }

    @Override
    public boolean canGoBack() {
        SuLog.infoIf(false, TAG, "canGoBack");
        WebBackForwardList list = copyBackForwardList();
        int size = list.getSize();
        SuLog.infoIf(false, TAG, "*** size: " + size);
        boolean canGoBack;
        WebHistoryItem item1;
        WebHistoryItem item2;

        if (size == 1) {
            return super.canGoBack();
        }

        int currentIndex = list.getCurrentIndex();
        SuLog.infoIf(false, TAG, "*** currentIndex: " + currentIndex);
        if (currentIndex == 1) {
            item1 = list.getItemAtIndex(0);
            if (isBlankItem(item1)) {
                canGoBack = false;
            } else {
                item2 = list.getItemAtIndex(1);
                canGoBack = !isSamePage(item1, item2);
            }
        } else if (currentIndex == 2 && isBlankItem(list.getItemAtIndex(0))) {
            item1 = list.getItemAtIndex(1);
            item2 = list.getItemAtIndex(2);
            canGoBack = !isSamePage(item1, item2);
        } else {
            canGoBack = super.canGoBack();
        }

        return canGoBack;
    }

    private boolean isBlankItem(WebHistoryItem item) {
        return item == null || item.getUrl() == null || item.getUrl().equals("about:blank");
    }

    private boolean isSamePage(WebHistoryItem item1, WebHistoryItem item2) {
        if (item1 == null || item1.getUrl() == null || item2 == null || item2.getUrl() == null) {
            return false;
        }

        String url1 = item1.getUrl();
        String url2 = item2.getUrl();

        try {
            // Two YouTube urls are matched by video id only when both yield one; otherwise they
            // fall through to the path check.
            if (url1.contains("youtube") && url2.contains("youtube")) {
                String yt1 = extractYouTubeId(url1);
                String yt2 = extractYouTubeId(url2);
                SuLog.infoIf(false, TAG, "*** yt[1]: " + yt1);
                SuLog.infoIf(false, TAG, "*** yt[2]: " + yt2);
                if (!TextUtils.isEmpty(yt1) && !TextUtils.isEmpty(yt2)) {
                    return yt1.equals(yt2);
                }
            }

            // Only the path is compared, so host, query and fragment are ignored; a url that URL
            // cannot parse makes the pair count as different.
            return new URL(url1).getPath().equals(new URL(url2).getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts the 11 character YouTube video id from the url.
     *
     * @param url
     * @return the id, or an empty string if none was found
     */
    private String extractYouTubeId(String url) {
        String ine = "";
        if (url == null || url.trim().length() <= 0 || !url.startsWith("http")) {
            return ine;
        }

        String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.matches()) {
            // group 7 holds the video id
            String groupIndex1 = matcher.group(7);
            if (groupIndex1 != null && groupIndex1.length() == 11)
                return groupIndex1;
        }

        return ine;
    }

    public UrlModel getSuUrl() {
        return suUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public void stopLoading() {
        SuLog.infoIf(false, TAG, "stopLoading");

        // Stopping runs in three steps: the superclass stop, then the view client's cancel (which
        // hides the bar, drops a pending delayed load and loads about:blank), then clearing the
        // shared target state.
        super.stopLoading();
        webViewClient.cancelLoad(this);
        clearState();
    }

    private void clearState() {
        suUrl = null;
        targetUrl = null;
        chromeClient.setTargetUrl((String) null);
        webViewClient.setSuUrl((UrlModel) null);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final int offset = this.computeHorizontalScrollOffset();
        // range is how far the content extends past the visible width. For a range of 500,
        // scrolling left needs an offset above 0 and scrolling right needs an offset below 499, so
        // the last pixel counts as the edge.
        final int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();

        if (range == 0) {
            return false;
        }

        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
