package com.obrotia.webviewheader.delegate;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * @description for callbacks to set progress.
 */

public class WebViewHeaderChromeClient extends WebChromeClient {

    /**
     * Optional. While it is null, progress changes reach only the base WebChromeClient.
     */
    private ProgressListener progressListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The listener is read on every callback, so replacing it applies from the next change.
        // newProgress runs from 0 to 100.
        if (progressListener != null) {
            progressListener.onProgress(view, newProgress);
        }
    }

    /**
     * Listener to get progress callbacks
     */
    public interface ProgressListener {
        public void onProgress(WebView view, int newProgress);
    }

    /**
     * Set an instance of {@link com.obrotia.webviewheader.delegate.WebViewHeaderChromeClient.ProgressListener} to get callbacks
     * when the progress is changed.
     * @param progressListener instance of {@link com.obrotia.webviewheader.delegate.WebViewHeaderChromeClient.ProgressListener} to
     *                         set
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
