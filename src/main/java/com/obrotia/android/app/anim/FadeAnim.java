package com.obrotia.android.app.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * This class provides a convenience method for fading between two views.
 * The first view is made invisible and fades out, the second view is made
 * visible and fades in, starting halfway through the fade-out.
 */
public class FadeAnim {

    public static Animation fadeBetween(Context context, View from, View to) {
        return fadeBetween(context, from, to, null);
    }

    /**
     * Fades between two views, and calls an optional animation listener on
     * the second view's animation
     *
     * @param context  used to get the animation resources
     * @param from     view to go away
     * @param to       view to fade in
     * @param listener optional animation listener for the to-view
     * @return the to-view's animation
     */
    public static Animation fadeBetween(Context context, View from, View to, Animation.AnimationListener listener) {
        // Visibility switches at once, and the animations below carry the visual change.
        from.setVisibility(View.INVISIBLE);
        to.setVisibility(View.VISIBLE);

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        // fillAfter keeps each view at its final alpha once its animation ends.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);

        // The fade-in starts halfway through the fade-out. For example, a 400 ms fade-out delays
        // the fade-in by 200 ms.
        fadeIn.setStartOffset(fadeOut.getDuration() / 2);

        from.startAnimation(fadeOut);
        to.startAnimation(fadeIn);
        // Only the fade-in gets the listener; the fade-out has none.
        fadeIn.setAnimationListener(listener);

        return fadeIn;
    }
}
