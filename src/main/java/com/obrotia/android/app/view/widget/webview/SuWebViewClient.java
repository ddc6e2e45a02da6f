/*
 * View client that runs the delayed load of the target page, routes intercepted links, counts
 * outstanding loads and updates the progress bar. startDelayedLoad posts a runnable that loads
 * targetUrl after 500 ms, and cancelLoad removes it; SuStumbleWebView calls these from loadSuUrl
 * and stopLoading. The pending count rises in shouldOverrideUrlLoading, is kept at 1 or more when
 * a page starts and falls when one finishes; reaching zero calls the listener's onReset. An error
 * while a target is set reports the current UrlModel to the listener.
 */
package com.obrotia.android.app.view.widget.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obrotia.android.app.interfaces.ItemCallback;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.Util;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.webviewheader.delegate.WebViewHeaderClient;

/**
 * Stumble On {@link android.webkit.WebViewClient}
 * <p/>
 * Handles events during loads.
 */
public class SuWebViewClient extends WebViewHeaderClient {
    private static final String TAG = SuWebViewClient.class.getSimpleName();

    private boolean clearHistoryOnStart = false;

    private ProgressBar progressBar;
    private UrlModel suUrl;
    private String targetUrl;
    /**
     * Number of outstanding loads; onReset fires only when a finish brings it to exactly zero.
     */
    private int pendingLoadCount = 0;
    private ItemCallback pageLoadListener = ItemCallback.NO_OP;
    /**
     * Created with the constructing thread's looper, so the delayed load runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by startDelayedLoad and read by the runnable, which has no other way to reach the view.
     */
    private WebView webView;
    private final Runnable startLoadRunnable = new Runnable() {
        @Override
        public void run() {
            SuLog.infoIf(false, TAG, "mStartUrlLoadingRunnable: " + targetUrl);
            loadTargetUrl(webView);
        }
    };

    /**
     * Set the optional ProgressBar to be displayed for this browser
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setSuUrl(UrlModel suUrl) {
        // targetUrl is cleared first, so passing null resets both fields.
        this.targetUrl = null;
        this.suUrl = suUrl;
        if (suUrl != null) {
            this.targetUrl = this.suUrl.url;
        }
    }


    /**
     * Give the host application a chance to take over the control when a new
     * url is about to be loaded in the current WebView.
     *
     * @param view the WebView that is initiating the callback.
     * @param url  the url to be loaded.
     * @return true to override, false for default behavior
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SuLog.verboseIf(false, TAG, "shouldOverrideUrlLoading: " + url);
        SuLog.verboseIf(false, TAG, "*** webViewHashCode: " + Integer.toHexString(view.hashCode()));
        SuLog.verboseIf(false, TAG, "*** globalWebViewHashCode: " + Integer.toHexString(hashCode()));
        SuLog.verboseIf(false, TAG, "*** webViewUrl: " + view.getUrl());
        SuLog.verboseIf(false, TAG, "*** webViewOriginalUrl: " + view.getOriginalUrl());
        SuLog.verboseIf(false, TAG, "*** mTargetUrl: " + targetUrl);

        // Each intercepted navigation raises the pending count before it is handled; app links,
        // which start no page load, take it back.
        pendingLoadCount++;
        // An image url, detected by a png, jpg or jpeg ending after trimming and lowercasing, is
        // shown in a small HTML page that scales it to fit rather than as a raw image.
        if (isImageUrl(url)) {
            // place the image inside of an HTML layout
            String html = buildImageHtml(url);
            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            return true;
        } else if (isAppLink(url)) {
            pendingLoadCount--;
            showAppDownloadDialog(url, view.getContext());
        } else {
            // Every other link loads in this same view, and true is returned in all three cases so
            // the WebView never performs its own load.
            view.loadUrl(url);
        }
        // return true tells the Android webview you're handling it
        return true;
    }

    private boolean isAppLink(String url) {
        return url.startsWith("https://deeplinks.example");
    }

    private boolean isImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim().toLowerCase();
            return url.endsWith("png") || url.endsWith("jpg") || url.endsWith("jpeg");
        }
        return false;
    }

    private String buildImageHtml(String url) {
        // The url is HTML-escaped so that quotes in it cannot close the src attribute.
        return "<!DOCTYPE html><html><head>" +
                "<meta charset=\"utf-8\" /> " +
                "<meta name=\"viewport\" content=\"width=device-width\" />" +
                "</head>" +
                "<body style=\"padding: 0; margin: 0; border: 0;\" >" +
                "<img src=\"" + TextUtils.htmlEncode(url) + "\" style=\"max-width:100%; max-height:100%;\" />" +
                "</body></html>";
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SuLog.infoIf(false, TAG, "onPageStarted: " + url);
        super.onPageStarted(view, url, favicon);

        // A load started without shouldOverrideUrlLoading, such as the delayed target load after
        // the count was reset to 0, still counts as one pending load.
        pendingLoadCount = Math.max(pendingLoadCount, 1);
        if (clearHistoryOnStart) {
            // delete past history for this view when the first page starts loading
            view.clearHistory();
            clearHistoryOnStart = false;
        }

        SuStumbleWebView svw = (SuStumbleWebView) view;

        // The check compares the view's stored target with this client's copy, so it holds
        // whenever a target is set, not only for the first page.
        if (progressBar != null && isTargetUrl(svw.getTargetUrl())) {
            progressBar.setProgress(0);
            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SuLog.infoIf(false, TAG, "onPageFinished: " + url);

        super.onPageFinished(view, url);

        SuStumbleWebView svw = (SuStumbleWebView) view;

        if (isTargetUrl(svw.getTargetUrl())) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }
        }

        // Example: startDelayedLoad sets 0, onPageStarted raises it to 1 and this finish drops it
        // to 0, so onReset runs; had a link been intercepted first, the count would be 2 and one
        // more finish would be needed.
        if (--pendingLoadCount == 0) {
            pageLoadListener.onReset();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SuLog.infoIf(false, TAG, "onReceivedError: " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        SuStumbleWebView svw = (SuStumbleWebView) view;

        if (isTargetUrl(svw.getTargetUrl())) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // Failures are reported only while a target is set, and they carry the current
            // UrlModel.
            pageLoadListener.onItemUpdated(suUrl);
        }
    }

    private boolean isTargetUrl(String currentUrl) {
        return targetUrl != null && currentUrl != null && targetUrl.equals(currentUrl) && !"about:blank".equals(currentUrl);
    }

    public void setClearHistoryOnStart(boolean clearHistoryOnStart) {
        this.clearHistoryOnStart = clearHistoryOnStart;
    }

    public void setPageLoadListener(ItemCallback pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public void startDelayedLoad(WebView view) {
        webView = view;
        // The count restarts at 0 for each new target, and onPageStarted lifts it back to 1.
        pendingLoadCount = 0;
        // A load that is already posted is not removed here; loadSuUrl runs cancelLoad through
        // stopLoading beforehand.
        handler.postDelayed(startLoadRunnable, 500l);
    }

    public void cancelLoad(WebView view) {
        SuLog.infoIf(false, TAG, "stopLoading");

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        handler.removeCallbacks(startLoadRunnable);
        view.loadUrl("about:blank");
    }

    private void loadTargetUrl(WebView webView) {
        // An empty or null target does nothing, so a runnable that fires after clearState loads no
        // page.
        if (!TextUtils.isEmpty(targetUrl)) {
            if (progressBar != null) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(0);
            }

            // The load start time is recorded on the model before the request goes out with
            // referral headers built for the same url.
            suUrl.timers.recordAt("startLoad");

            webView.loadUrl(targetUrl, Util.getReferralHeaders(targetUrl));
        }
    }

    private void showAppDownloadDialog(final String url, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Open Blend in Play Store")
                .setMessage("Would you like to open Google Play Store to download the Blend App?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The app store scheme is tried first, and the store's web listing
                                // is the fallback when no app handles that scheme.
                                try {
                                    openUrl("market://details?id=com.mix.android", context);
                                } catch (ActivityNotFoundException e) {
                                    openUrl("https://play.google.com/store/apps/details?id=com.mix.android", context);
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining opens the original link in whatever app handles it,
                                // outside this view.
                                openUrl(url, context);
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openUrl(String url, Context context) {
        // startActivity throws ActivityNotFoundException when nothing can handle the url, and the
        // positive button catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
