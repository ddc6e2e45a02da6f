/*
 * Animation that changes a view's layout height linearly, from its height at construction to a
 * target height, over the system's short animation time.
 */
package com.obrotia.android.app.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private final int targetHeight;
    private final View view;
    private final int startHeight;

    public HeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // Captured once here; a view that has not been laid out reports 0, so the animation would
        // start from 0.
        this.startHeight = view.getHeight();
        setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, target 300 and interpolatedTime 0.5 give 100 + 200 * 0.5 = 200.
        int newHeight = (int) (startHeight + ((targetHeight - startHeight) * interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
