package com.obrotia.webviewheader.delegate;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * @description Encapsulates fling functionality.
 */

public class FlingRunnable implements Runnable {
    /**
     * Drives a fling by reposting itself on the view every frame. It ends when the Scroller
     * finishes or when stop() clears running.
     */
    private Scroller scroller;
    private int lastX;
    private int lastY;
    private View view;
    private boolean running;
    private ScrollListener listener;

    /**
     *
     * @param view {@link android.view.View} to fling
     * @param listener {@link com.obrotia.webviewheader.delegate.FlingRunnable.ScrollListener} to fire
     */
    public FlingRunnable(View view, ScrollListener listener) {
        // With a linear interpolator, the fling decelerates as Scroller's fling physics dictate,
        // without extra easing on the positions.
        LinearInterpolator sInterpolator = new LinearInterpolator();
        scroller = new Scroller(view.getContext(), sInterpolator);
        this.view = view;
        this.listener = listener;
    }

    /**
     * Clears the flag first, so a run already queued on the view returns at its first check.
     */
    public void stop() {
        running = false;
        scroller.abortAnimation();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }

        // False once the fling has finished. The loop then ends without reposting.
        if (scroller.computeScrollOffset()) {
            final int newX = scroller.getCurrX();
            final int newY = scroller.getCurrY();

            // Frames with no position change produce no callback.
            if (lastX != newX || lastY != newY) {
                // Deltas are relative to the last reported position. For example, moving from 100
                // to 130 reports 30.
                final int diffX = newX - lastX;
                final int diffY = newY - lastY;
                if (listener != null) {
                    listener.onScroll(diffX, diffY);
                }
                lastX = newX;
                lastY = newY;
            }

            // Checked again because the listener may have called stop() during onScroll.
            if (running) {
                view.post(this);
            }
        }
    }

    /**
     * Fling in the x / y direction with the specified parameters. You'll get a {@link com.obrotia.webviewheader.delegate.FlingRunnable.ScrollListener#onScroll(int, int)} call
     * back with the appropriate update
     * @param startX the x position to start at
     * @param startY the y position to start at
     * @param velocityX the velocity in the x direction
     * @param velocityY the velocity in the y direction
     * @param maxX the maximum x value
     * @param maxY the maximum y value
     * @return always true
     */
    public boolean fling(int startX, int startY, float velocityX, float velocityY, final int maxX, final int maxY) {
        running = true;
        // Reset to the start position so the first delta is measured from there and not from a
        // previous fling.
        lastX = startX;
        lastY = startY;
        // Velocity is negated, so a downward finger fling (positive velocity) lowers the scroll
        // position. The bounds are plus or minus the max around zero. For example, maxY 3000
        // allows -3000 to 3000.
        scroller.fling(startX, startY, (int) -velocityX, (int) -velocityY, -maxX, maxX, -maxY, maxY);
        // The first step runs on the view's next message loop pass.
        view.post(this);
        return true;
    }

    /**
     * @description Interface to a listener for scrolling. Hooks into {@link com.obrotia.webviewheader.delegate.FlingRunnable#run()}
     */
    public interface ScrollListener {
        /**
         * Callback called when scrolling occurs
         * @param dx diff in x direction
         * @param dy diff in y direction
         * @return returns success
         */
        public boolean onScroll(int dx, int dy);
    }
}
