/*
 * Empty adapter for the swipe library's listener interface. All six methods do nothing, so a
 * subclass overrides only the callbacks it needs.
 */
package com.obrotia.android.app.interfaces;

import com.daimajia.swipe.SwipeLayout;

public class BaseSwipeListener implements SwipeLayout.i {
    @Override
    public void a(SwipeLayout swipeLayout) {
    }

    @Override
    public void a(SwipeLayout swipeLayout, float v, float v2) {
    }

    @Override
    public void a(SwipeLayout swipeLayout, int i, int i2) {
    }

    @Override
    public void b(SwipeLayout swipeLayout) {

    }

    @Override
    public void c(SwipeLayout swipeLayout) {
    }

    @Override
    public void d(SwipeLayout swipeLayout) {
    }
}
