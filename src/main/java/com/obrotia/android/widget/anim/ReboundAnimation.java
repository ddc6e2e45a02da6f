package com.obrotia.android.widget.anim;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.obrotia.android.widget.interfaces.ViewCallback;

/**
 * Springy view animations: a view pops in or slides in past its place and settles back.
 */
public class ReboundAnimation {

    private static final long DURATION_MS = 300;
    private static final float TENSION = 2f;

    /**
     * Shrinks the view a little and lets it spring back to full size, e.g. to draw the eye to a
     * button.
     */
    public static void rebound(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS)
                .setInterpolator(new OvershootInterpolator(TENSION)).start();
    }

    /**
     * Shows the view by sliding it horizontally from fromX to toX pixels of translation with a
     * spring at the end, then hands it to callback.
     */
    public static void reboundIn(final View view, int fromX, int toX, final ViewCallback callback) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setTranslationX(fromX);
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(toX).setDuration(DURATION_MS)
                .setInterpolator(new OvershootInterpolator(TENSION))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onView(view);
                        }
                    }
                }).start();
    }

    /**
     * Pops the view in from nothing to full size with a spring at the end.
     */
    public static void animate(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS)
                .setInterpolator(new OvershootInterpolator(TENSION)).start();
    }
}
