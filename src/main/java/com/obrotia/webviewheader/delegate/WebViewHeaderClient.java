package com.obrotia.webviewheader.delegate;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * @description for callbacks when the content of the {@link android.webkit.WebView} is scaled.
 */

public class WebViewHeaderClient extends WebViewClient {
    /**
     * Optional. While it is null, scale changes reach only the base WebViewClient.
     */
    private ScaleListener listener;

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Both scales are passed through unchanged. The listener is read per callback, so
        // replacing it applies from the next scale change.
        if (listener != null) {
            listener.onScale(view, oldScale, newScale);
        }
    }

    /**
     * An interface used for a callback when the scale changes in {@link #onScaleChanged(WebView, float, float)}.
     */
    public interface ScaleListener {
        /**
         * @param view {@link android.webkit.WebView} being scaled
         * @param oldScale the old scale
         * @param newScale the new scale
         */
        public void onScale(WebView view, float oldScale, float newScale);
    }

    /**
     * Set the {@link com.obrotia.webviewheader.delegate.WebViewHeaderClient.ScaleListener} to get callbacks when scale is invoked.
     * @param listener the {@link com.obrotia.webviewheader.delegate.WebViewHeaderClient.ScaleListener} to set
     */
    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }
}
