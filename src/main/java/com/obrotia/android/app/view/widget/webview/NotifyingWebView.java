package com.obrotia.android.app.view.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obrotia.android.app.util.SuLog;
import com.obrotia.webviewheader.widget.WebViewHeaderCore;

/**
 * WebViewHeaderCore that notifies scroll events via a custom {@link com.obrotia.android.app.view.widget.webview.NotifyingWebView.WebEventListener}.
 */
public class NotifyingWebView extends WebViewHeaderCore {
    private static final String TAG = NotifyingWebView.class.getSimpleName();
    /**
     * One-shot flag. When set, the next scroll callback is swallowed and the flag is cleared, so
     * later scrolls notify again.
     */
    private boolean mSuppressCallback = false;
    /**
     * While this is false, overScrollBy gets a zero overscroll limit, so content cannot be pulled
     * past its edges.
     */
    private boolean mScrollOffLimits = false;

    /**
     * Starts as NO_OP so callbacks never need a null check.
     */
    private WebEventListener mWebEventListener = WebEventListener.NO_OP;

    public NotifyingWebView(Context context) {
        super(context);
    }

    public NotifyingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotifyingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The superclass handles the scroll first. The listener then hears about it unless a
     * suppression is pending.
     */
    @Override
    public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
        SuLog.infoIf(false, TAG, "onScrollChanged - x: " + l + ", y: " + t);
        super.onScrollPositionChanged(l, t, oldl, oldt);

        if (mSuppressCallback) {
            mSuppressCallback = false;
        } else {
            mWebEventListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void onSingleTap() {
        SuLog.infoIf(false, TAG, "onSingleTap");

        super.onSingleTap();
        mWebEventListener.onSingleTap();
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        SuLog.debugIf(false, TAG, "overScrollBy");
        // Both maximum overscroll distances are replaced by 0 unless mScrollOffLimits is set.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mScrollOffLimits ? maxOverScrollX : 0, mScrollOffLimits ? maxOverScrollY : 0, isTouchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SuLog.infoIf(false, TAG, "dispatchTouchEvent");
        // getActionMasked strips the pointer index, so only the first finger's down counts;
        // ACTION_POINTER_DOWN does not. The listener is told before the view handles the event.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            SuLog.infoIf(false, TAG, "*** ACTION_DOWN");
            mWebEventListener.onTouchDown();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set listener for web view events.
     *
     * @param listener
     */
    public void setOnWebEventListener(WebEventListener listener) {
        // A null listener would make the next event throw. Pass WebEventListener.NO_OP to stop
        // notifications.
        mWebEventListener = listener;
    }

    /**
     * Set flag to suppress calling {@link com.obrotia.android.app.view.widget.webview.NotifyingWebView.WebEventListener#onScrolled(android.webkit.WebView, int, int, int, int)}
     * at the next scroll event. The flag is cleared after the next notification.
     *
     * @param doNotNotify
     */
    public void setDoNotNotify(boolean doNotNotify) {
        mSuppressCallback = doNotNotify;
    }

    /**
     * Used to pass WebView events
     *
     */
    public interface WebEventListener {
        /**
         * Called when the screen is touched
         */
        public void onTouchDown();

        /**
         * Called by overriding {@link com.obrotia.android.app.view.widget.webview.NotifyingWebView#onScrollPositionChanged(int, int, int, int)}
         * Can be canceled by {@link com.obrotia.android.app.view.widget.webview.NotifyingWebView#setDoNotNotify(boolean)}
         *
         * @param l
         * @param t
         * @param oldl
         * @param oldt
         */
        public void onScrolled(WebView view, int l, int t, int oldl, int oldt);

        /**
         * Called by overriding {@link com.obrotia.android.app.view.widget.webview.NotifyingWebView#onSingleTap()}
         */
        void onSingleTap();

        public static final WebEventListener NO_OP = new WebEventListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onScrolled(WebView view, int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onSingleTap() {
            }
        };
    }
}
