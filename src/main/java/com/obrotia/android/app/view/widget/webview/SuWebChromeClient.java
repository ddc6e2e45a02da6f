/*
 * Chrome client that drives an optional progress bar for the target page and silences page-script
 * dialogs. SuStumbleWebView sets the target url and the page-load listener here. The listener is
 * told every progress value, whether or not a bar is shown.
 */
package com.obrotia.android.app.view.widget.webview;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obrotia.android.app.interfaces.ItemCallback;
import com.obrotia.android.app.util.SuLog;

/**
 * Handles aspects of WebView that {@link android.webkit.WebChromeClient} handles.
 */
public class SuWebChromeClient extends VideoEnabledWebChromeClient {
    private static final String TAG = SuWebChromeClient.class.getSimpleName();

    private ProgressBar progressBar;
    private String targetUrl;
    private ItemCallback pageLoadListener = ItemCallback.NO_OP;

    /**
     * Set the optional ProgressBar to be displayed for this browser
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setPageLoadListener(ItemCallback pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        SuLog.verboseIf(false, TAG, "onProgressChanged -  " + view.getUrl() + ":" + newProgress);

        SuStumbleWebView svw = (SuStumbleWebView) view;

        // The check compares the view's stored target with this client's copy, which loadSuUrl
        // sets together, so it holds whenever a target is loaded; the page actually shown is only
        // checked against about:blank.
        if (progressBar != null && isTargetUrl(svw.getTargetUrl()) && !"about:blank".equals(view.getUrl())) {
            // At 100 the bar is filled and hidden only if it was showing; below 100 it is made
            // visible and updated.
            if (newProgress == 100) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        pageLoadListener.onSelected(newProgress);
    }

    private boolean isTargetUrl(String currentUrl) {
        return targetUrl != null && currentUrl != null && targetUrl.equals(currentUrl) && !"about:blank".equals(currentUrl);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s2, JsResult result) {
        return suppressJsDialog(result);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s2, String s3, JsPromptResult result) {
        return suppressJsDialog(result);
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s2, JsResult result) {
        return suppressJsDialog(result);
    }

    /**
     * cancel resolves the script's call as dismissed, and returning true tells the WebView the
     * dialog was handled, so none appears.
     */
    private boolean suppressJsDialog(JsResult result) {
        SuLog.verbose(TAG, "Suppressing Javascript Alert.");
        if (result != null) {
            result.cancel();
        }
        return true;
    }
}
