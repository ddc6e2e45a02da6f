/*
 * A ProgressBar that fades in when it becomes visible and fades out when it is hidden.
 * setVisibility compares the requested state with the current one before applying it, so only real
 * changes between visible and non-visible animate. Every constructor loads both animations once
 * from the platform fade resources.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

public class StumbleProgressBar extends ProgressBar {

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public StumbleProgressBar(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        initAnimations();
    }


    public StumbleProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }


    public StumbleProgressBar(final Context context) {
        super(context);
        initAnimations();
    }


    private void initAnimations() {
        final Context context = getContext();
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Read before super.setVisibility changes it, so the old state can be compared with the
        // new one.
        final int currentVisibility = super.getVisibility();

        if (visibility != VISIBLE) {
            if (currentVisibility == VISIBLE) {
                // reset rewinds the shared animation, so a repeated fade starts from the
                // beginning.
                fadeOutAnimation.reset();
                this.startAnimation(fadeOutAnimation);
            }
        } else if (currentVisibility != VISIBLE) {
            fadeInAnimation.reset();
            this.startAnimation(fadeInAnimation);
        }

        super.setVisibility(visibility);
    }
}
