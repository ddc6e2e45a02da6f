package com.obrotia.android.app.view.widget.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obrotia.android.app.util.SuLog;

/**
 * WebChromeClient that plays a page's video full screen: the view the page hands to
 * onShowCustomView goes into the video container while the rest of the page (the non-video
 * view) is hidden, and the listener hears of each change.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    private static final String TAG = VideoEnabledWebChromeClient.class.getSimpleName();

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private View nonVideoView;
    private ViewGroup videoView;

    private boolean isVideoFullscreen;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener fullscreenListener;

    /**
     * @param nonVideoView the view shown while no video is full screen
     * @param videoView    the container the full-screen video goes into
     * @param webView      the web view playing the video
     */
    public void setContainers(View nonVideoView, ViewGroup videoView, WebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        SuLog.infoIf(false, TAG, "onShowCustomView");
        // Without containers the page's video stays in the page.
        if (nonVideoView == null || videoView == null) {
            callback.onCustomViewHidden();
            return;
        }
        if (isVideoFullscreen) {
            onHideCustomView();
        }

        isVideoFullscreen = true;
        customView = view;
        customViewCallback = callback;

        nonVideoView.setVisibility(View.INVISIBLE);
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);

        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        SuLog.infoIf(false, TAG, "onHideCustomView");
        if (!isVideoFullscreen) {
            return;
        }

        videoView.setVisibility(View.INVISIBLE);
        videoView.removeView(customView);
        nonVideoView.setVisibility(View.VISIBLE);

        // The page is told its video view is gone, unless the call came from the page itself.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }

        isVideoFullscreen = false;
        customView = null;
        customViewCallback = null;

        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    /**
     * Leaves full screen when a video is showing.
     *
     * @return true when full screen was left
     */
    public boolean exitFullscreenIfShowing() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
