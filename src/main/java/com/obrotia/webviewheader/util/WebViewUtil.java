package com.obrotia.webviewheader.util;

import android.webkit.WebView;

/**
 * @description Scroll checks on a {@link WebView}.
 */
public class WebViewUtil {

    public static boolean canScrollRight(WebView webView) {
        return webView.canScrollHorizontally(1);
    }

    public static boolean canScrollDown(WebView webView) {
        return webView.canScrollVertically(1);
    }

    /**
     * @return true when the page can scroll up or down
     */
    public static boolean canScrollVertically(WebView webView) {
        return webView.canScrollVertically(1) || webView.canScrollVertically(-1);
    }
}
