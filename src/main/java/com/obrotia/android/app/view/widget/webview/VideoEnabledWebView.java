package com.obrotia.android.app.view.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A NotifyingWebView whose page videos can play full screen: its chrome client (a
 * VideoEnabledWebChromeClient) moves the video view into the containers set with
 * VideoEnabledWebChromeClient.setContainers.
 */
public class VideoEnabledWebView extends NotifyingWebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
