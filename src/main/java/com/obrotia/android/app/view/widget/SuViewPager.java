/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled. While it is off, touches
 * are neither handled nor intercepted, so they pass to the pages' own views; while it is on, an
 * IllegalArgumentException thrown during interception is swallowed. onSizeChanged reports widths
 * reduced by the page margin.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from ViewPager is ignored and the event is not intercepted
                return false;
            }
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a width of 1080 and a page margin of 40 are passed on as 1040; the old width is
        // reduced the same way, and the heights are untouched.
        super.onSizeChanged(w - this.getPageMargin(), h, oldw - this.getPageMargin(), oldh);
    }

}
