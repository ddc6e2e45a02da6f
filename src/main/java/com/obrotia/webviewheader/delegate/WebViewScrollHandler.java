package com.obrotia.webviewheader.delegate;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obrotia.webviewheader.content.ScrollContent;
import com.obrotia.webviewheader.util.WebViewUtil;

/**
 * @description Helps manage the header / {@link android.webkit.WebView} when doing scrolling.
 */

public class WebViewScrollHandler {
    private LinearLayout headerLayout;
    private FlingRunnable flinger;
    /**
     * Set once the gesture has moved vertically or flung. isDragging then stays true for the rest
     * of the gesture, and ACTION_DOWN resets it.
     */
    private boolean scrolled;
    /**
     * WebView scale used to size fling bounds. It is replaced by setScale.
     */
    private float scale;
    /**
     * The header absorbs vertical scroll over 0 to headerHeight of its own scrollY. Anything
     * beyond that scrolls the web view.
     */
    private int headerHeight;
    private MotionEvent downEvent;
    /**
     * Holds the touch slop squared, so distances can be compared without a square root. For
     * example, slop 8 stores 64.
     */
    private int touchSlopSquared;
    private WebView webView;
    private ScrollContent content;
    private Context context;
    /**
     * True once ACTION_CANCEL has gone to the web view in this gesture. isDragging then returns
     * false, so the cancel is sent only once.
     */
    private boolean cancelSent;
    /**
     * Set when a gesture began in pass-through mode. If splitting starts mid-gesture, the gesture
     * detector first gets a synthesized down.
     */
    private boolean needsDown;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Last position reported to content.onScrolled. It never goes below 0.
     */
    private int lastWebX;
    private int lastWebY;
    /**
     * True while this handler moves the web view, so onWebScroll ignores those scrolls and content
     * is not notified twice. It is also held from a pass-through ACTION_DOWN until ACTION_UP.
     */
    private boolean scrollingInternally;

    /**
     * @description gesture listener that splits scrolling between the header and the web view
     */
    private class ScrollGestureListener extends BaseGestureListener implements FlingRunnable.ScrollListener {

         /**
          * Keeps horizontal scroll within 0 and the right end. For example, scrollX 20 with dx -50
          * returns -20. A rightward dx at the end returns 0.
          */
         private int clampScrollX(int dx) {
            if (webView.getScrollX() + dx < 0) {
                return -webView.getScrollX();
            } else if (dx > 0) { // at the end?
                // clamp to the end
                if (!WebViewUtil.canScrollRight(webView)) {
                    return 0;
                }
            }
            return dx;
        }

        /**
         * The header takes downward scroll until its scrollY reaches headerHeight, and the web
         * view takes the rest.
         */
        private void scrollDown(int dx, int dy) {
            int headerScrollY = headerLayout.getScrollY();
            dx = clampScrollX(dx);
            int webDy = 0;
            // For example, with headerHeight 100, header at 80 and dy 50, the header moves 20 and
            // the web view 30.
            if (headerScrollY + dy > headerHeight) {
                webDy = dy - (headerHeight - headerScrollY);
                dy -= webDy;
            }
            // dy can only occur if the webview can still scroll down
            if (!WebViewUtil.canScrollDown(webView)) {
                // The web view's share is dropped, but the header's share is still applied and
                // reported.
                webDy = 0;
            }
            headerLayout.scrollBy(0, dy);
            scrollWebViewBy(dx, webDy);
            // Content is told the combined vertical movement of header and web view.
            scrollContent(dx, dy + webDy);
        }

        /**
         * While the combined offset stays at or beyond headerHeight, only the web view scrolls up.
         * Otherwise the web view returns to its top and the header takes the remainder.
         */
        private void scrollUp(int dx, int dy) {
            int headerScrollY = headerLayout.getScrollY();
            int displayTop = headerScrollY + webView.getScrollY() + dy;
            int webDy = 0;
            dx = clampScrollX(dx);
            if (displayTop < headerHeight) {
                webDy = -webView.getScrollY();
                // The header never scrolls above 0. For example, with headerHeight 100, header
                // 100, web 30 and dy -50, the web view moves -30 and the header moves -20.
                dy = Math.max(dy - webDy, -headerScrollY);
            } else {
                // header stays put, only the web view scrolls
                webDy = dy;
                dy = 0;
            }
            headerLayout.scrollBy(0, dy);
            scrollWebViewBy(dx, webDy);
            scrollContent(dx, dy + webDy);
        }

        @Override
        public boolean onScroll(int dx, int dy) {
            // Horizontal-only movement does not mark the gesture as scrolled.
            scrolled |= dy != 0;
            // When dy is 0 neither branch runs, so horizontal-only movement is dropped.
            if (dy > 0) {
                scrollDown(dx, dy);
            } else if (dy < 0) {
                scrollUp(dx, dy);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only vertical speed above the platform minimum starts a fling. A purely horizontal
            // fling does nothing.
            if (Math.abs(velocityY) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) {
                scrolled = true;
                int webX = webViewScrollX();
                // Starts from the combined header and web offset, so fling deltas go through the
                // same header/web split in onScroll.
                int webY = getScrollOffset();
                // The bounds are twice the scaled content size. For example, content height 1000
                // at scale 1.5 gives maxY 3000.
                int maxX = (int)(contentWidth() * scale * 2);
                int maxY = (int)(contentHeight() * scale * 2);
                // Each fling gets a new runnable that reports its steps back through onScroll.
                flinger = new FlingRunnable(webView, this);
                flinger.fling(webX, webY, velocityX, velocityY, maxX, maxY);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap is handed to the content's own handling.
            content.onSingleTap();
            return false;
        }
    }

    /**
     * Constructor for the webview scroller.
     * @param context the context of the activity
     * @param webView the webView that this is handling scrolling for. Must implement {@link ScrollContent}.
     * @param headerHeight the height of the header
     */
    public WebViewScrollHandler(Context context, WebView webView, int headerHeight) {
        this.context = context;
        this.webView = webView;
        this.headerHeight = headerHeight;
        // webView must also be a ScrollContent. Otherwise construction fails with
        // ClassCastException.
        try {
            this.content = (ScrollContent)webView;
        } catch (ClassCastException e) {
            throw new ClassCastException(webView.toString()
                    + " must implement ViewContentInterface");
        }
        // One listener serves scroll, fling, tap, double-tap and scale callbacks.
        ScrollGestureListener listener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(context, listener);
        gestureDetector.setOnDoubleTapListener(listener);
        scaleDetector = new ScaleGestureDetector(context, listener);
        // This is only the starting scale. setScale replaces it later.
        scale = this.webView.getScale();
        // Squared once here. For example, slop 16 becomes 256.
        touchSlopSquared = ViewConfiguration.get(this.context).getScaledTouchSlop();
        touchSlopSquared *= touchSlopSquared;
    }

    /**
     * Set the header layout of the header. This contains the {@link android.webkit.WebView} + other parts of the header.
     * @param headerLayout the header
     */
    public void setHeaderLayout(LinearLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    /**
     * The touch event to be passed to consume.
     * @param event the motion event being passed.
     * @return true if the event is handled, false otherwise
     */
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so secondary-pointer actions match neither case and
        // change no state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A copy of the down is kept so isDragging can measure distance from it. It is
                // recycled on ACTION_UP.
                downEvent = MotionEvent.obtain(event);
                if (flinger != null) {
                    // A new touch stops any running fling.
                    flinger.stop();
                    flinger = null;
                }
                scrolled = false;
                needsDown = cancelSent = false;
                break;

            case MotionEvent.ACTION_UP:
                downEvent.recycle();
                downEvent = null;
                needsDown = cancelSent = false;
                scrollingInternally = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                scrollingInternally = false;
                break;
        }

        // The scale detector sees every event before routing, so pinches are tracked in every
        // mode.
        scaleDetector.onTouchEvent(event);

        // while the header is fully shown and the webview cannot scroll,
        // events go straight to the webview
        if (headerLayout == null || WebViewUtil.canScrollVertically(webView) || headerLayout.getScrollY() != 0) {
            // With zero header height there is nothing to split, so events are forwarded with only
            // the header offset applied.
            if (headerLayout == null || headerHeight == 0 ) {
                // easy way out -- just pass whatever to the webview
                return dispatchToWebView(event);
            } else {
                // During a pinch, the web view handles the events itself.
                if (scaleDetector.isInProgress()) {
                    // After an earlier cancel, the web view needs a fresh down before it follows
                    // further events.
                    if (cancelSent) {
                        // webview is still tracking many fingers, send a down here
                        MotionEvent downEvent = MotionEvent.obtain(event);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        dispatchToWebView(downEvent);
                        downEvent.recycle();
                        cancelSent = false;
                    }
                    dispatchToWebView(event);
                } else {
                    // The detector never saw this gesture's down, so one is synthesized.
                    // isDragging then measures slop from this point.
                    if (needsDown) {
                        if (downEvent != null) {
                            downEvent.recycle();
                        }
                        downEvent = MotionEvent.obtain(event);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        gestureDetector.onTouchEvent(downEvent);
                        needsDown = false;
                    }
                    gestureDetector.onTouchEvent(event);
                    // Once a drag starts, the web view gets a single cancel and this handler owns
                    // the gesture. Moves inside the slop are held back, while other actions still
                    // reach the web view.
                    if (isDragging(event)) {
                        cancelSent = true;
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        dispatchToWebView(cancelEvent);
                        cancelEvent.recycle();
                    } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        dispatchToWebView(event);
                    }
                }

                // Events are always consumed in split mode.
                return true;
            }
        } else {
            // Pass-through mode: the header is fully shown and the web view cannot scroll. The
            // flags prime the detector and silence onWebScroll for the rest of the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                needsDown = scrollingInternally = true;
            }
            return dispatchToWebView(event);
        }
    }

    /**
     * Use this to determine if the current gesture should be handled as a drag by the header.
     * @param event the {@link android.view.MotionEvent}
     * @return true if the gesture has scrolled or moved past the touch slop, false if not.
     */
    public boolean isDragging(MotionEvent event) {
        // Returns false once the cancel has been sent, so it is never sent twice.
        if (cancelSent) {
            return false;
        } else if (scrolled) {
            return true;
        } else if (downEvent != null) {
            float dx = event.getX() - downEvent.getX();
            float dy = event.getY() - downEvent.getY();
            // Squared distance is compared against squared slop. For example, with slop 8, a move
            // of (6, 6) gives 72 ≥ 64, which counts as a drag.
            return (dx * dx) + (dy * dy) >= touchSlopSquared;
        } else {
            return false;
        }
    }

    /**
     * Global scrolling with deltas.
     * @param newX the new x scroll position
     * @param newY the new y scroll position
     * @param lastX the last x scroll position
     * @param lastY the last y scroll position
     * @return always false
     */
    public boolean onWebScroll(int newX, int newY, int lastX, int lastY) {
        // Reports only the web view's own scrolling, not pinches and not moves made by this
        // handler.
        if (!scaleDetector.isInProgress() && !scrollingInternally) {
            int dx = newX - lastX;
            int dy = newY - lastY;
            scrollContent(dx, dy);
        }

        return false;
    }

    /**
     * Updates the scale used for flings; only the new scale is kept.
     *
     * @param start the old scale
     * @param end the new scale
     */
    public void setScale(float start, float end) {
        scale = end;
    }

    private void scrollWebViewBy(int dx, int dy) {
        // Any onWebScroll call that happens during the scroll is ignored.
        scrollingInternally = true;
        webView.scrollBy(dx, dy);
        scrollingInternally = false;
    }

    private void scrollWebViewTo(int dx, int dy) {
        scrollingInternally = true;
        webView.scrollTo(dx, dy);
        scrollingInternally = false;
    }

    /**
     * Set the scroll position to newOffset
     * @param newOffset new scroll offset
     */
    public void setScrollOffset(int newOffset) {
        int x = webView.getScrollX();
        int y;
        // Offsets up to headerHeight move only the header and keep the web view at its top. For
        // example, with headerHeight 100 and offset 250, the header is at 100 and the web view at
        // 150.
        if (newOffset <= headerHeight) {
            y = newOffset;
            headerLayout.scrollTo(0, y);
            int webY = 0;
            scrollWebViewTo(x, webY);
        } else {
            headerLayout.scrollTo(0, headerHeight);
            scrollWebViewTo(x, newOffset - headerHeight);
        }
        // Resets the last reported position without notifying content, so the next delta starts
        // from here.
        lastWebX = x;
        lastWebY = newOffset;
    }

    /**
     * Gets the content width. Used to bound flings.
     * @return return content width
     */
    private int contentWidth() {
        return content.getContentWidth();
    }

    private int contentHeight() {
        return content.getContentHeight();
    }

    private int webViewScrollX() {
        return webView.getScrollX();
    }

    /**
     * Gets the combined scroll offset of the webview + the header layout.
     * @return the scroll offset
     */
    public int getScrollOffset() {
        return headerLayout.getScrollY() + webView.getScrollY();
    }

    private boolean dispatchToWebView(MotionEvent event) {
        // Shifts y by the visible part of the header into web view coordinates. For example, with
        // headerHeight 100 and header scrolled 30, y shifts by -70.
        int offsetY = -(headerHeight - headerLayout.getScrollY());
        MotionEvent newEvent = MotionEvent.obtain(event);
        newEvent.offsetLocation(0, offsetY);
        boolean result = webView.onTouchEvent(newEvent);
        // Only the copy is offset and recycled, so the caller's event is left unchanged.
        newEvent.recycle();
        return result;
    }

    private synchronized void scrollContent(int dx, int dy) {
        // clamp page back into place
        int newX = lastWebX + dx;
        int newY = lastWebY + dy;
        // Clamped only at 0, with no upper bound. For example, with last 10 and dy -30, the
        // reported new y is 0.
        if (newY < 0) {
            newY = 0;
        }
        if (newX < 0) {
            newX = 0;
        }
        content.onScrolled(newX, newY, lastWebX, lastWebY);
        lastWebX = newX;
        lastWebY = newY;
    }

    /**
     * Set the header height. This can happen when the header height is changed.
     * @param newValue new height to set
     */
    public void setHeaderHeight(float newValue) {
        // The cast truncates, so 99.7 becomes 99.
        headerHeight = (int)newValue;
    }
}
