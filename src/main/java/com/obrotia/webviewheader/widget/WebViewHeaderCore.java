/*
 * A WebView that turns its own scroll changes and single taps into ScrollContentView callbacks for
 * a header that moves with the page. Every constructor calls init, which builds a gesture
 * detector. Each touch passes through that detector before the WebView handles it, and a completed
 * single tap calls onSingleTap. A scroll change goes through onScrollPositionChanged to
 * onScrolled, and both can be overridden. Here onScrolled and onSingleTap do nothing.
 */
package com.obrotia.webviewheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obrotia.webviewheader.content.ScrollContentView;

/**
 * @description WebView that reports its scrolling and single taps as a {@link ScrollContentView}, for headers
 * that move with the page.
 */
public class WebViewHeaderCore extends WebView implements ScrollContentView {

    /**
     * Set in init by every constructor, so onTouchEvent can use it without a null check.
     */
    private GestureDetector tapDetector;

    public WebViewHeaderCore(Context context) {
        super(context);
        init(context);
    }

    public WebViewHeaderCore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewHeaderCore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches the event and its result is ignored. Every event still reaches
        // the WebView's own handling, so the page behaves as usual.
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners run only after the WebView has handled the change, and they receive the new
        // position (l, t) and the old one (oldl, oldt).
        onScrollPositionChanged(l, t, oldl, oldt);
    }

    /**
     * Called whenever the page scrolls.
     */
    public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
        onScrolled(l, t, oldl, oldt);
    }

    @Override
    public void onScrolled(int newX, int newY, int lastX, int lastY) {
    }

    @Override
    public void onSingleTap() {
    }

    /**
     * @return the vertical scroll of the page, which a header follows
     */
    public int getHeaderScrollY() {
        return getScrollY();
    }

    @Override
    public int getContentWidth() {
        // Gives the horizontal scroll range, which is the full scrollable content width, not the
        // view's visible width.
        return computeHorizontalScrollRange();
    }
}
