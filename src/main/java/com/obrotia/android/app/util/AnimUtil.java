package com.obrotia.android.app.util;

import android.view.View;

/**
 * Animation helpers.
 */
public class AnimUtil {

    /**
     * Stops the view's running animations, both the view animation and the property animation.
     */
    public static void cancelAnimation(View view) {
        view.clearAnimation();
        view.animate().cancel();
    }
}
