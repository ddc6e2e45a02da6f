/*
 * Static helpers for views: theme and display metric lookups, dp-to-pixel conversions, waiting for
 * a view's first measured layout, listener setters that skip null views, and switching a view
 * between visible and gone.
 */
package com.obrotia.android.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.compat.LayoutListenerHelper;
import com.obrotia.android.app.interfaces.PositionChangeListener;

/**
 * Utility class for views.
 */
public class ViewUtil {

    /**
     * Reads windowFullscreen from the activity's theme, defaulting to false when unset, and
     * recycles the typed array before returning; if the resource lookup throws NotFoundException,
     * it reports fullscreen.
     */
    public static boolean isFullscreen(final Activity activity) {
        try {
            final TypedArray typedArray = activity.getTheme().obtainStyledAttributes(
                    new int[]{ android.R.attr.windowFullscreen });
            final boolean isFullscreen = typedArray.getBoolean(0, false);
            typedArray.recycle();
            return isFullscreen;
        } catch (final Resources.NotFoundException e) {
            return true;
        }
    }

    /**
     * Use this method when a Context is available.
     * For more information see {@link DisplayMetrics}
     */
    public static DisplayMetrics getDisplayMetrics( Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Use this method when no Context is at hand; it uses the application context.
     */
    public static DisplayMetrics getAppDisplayMetrics() {
        return SUApp.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * Returns 0 when the theme does not resolve actionBarSize.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }

        return actionBarHeight;
    }

    /**
     * Scales by the horizontal physical dpi over the 160 baseline and rounds to the nearest pixel:
     * at xdpi 320, 10 dp gives 20 px.
     */
    public static int dpToPx( Context context, float dp) {
        return Math.round(dp * (getDisplayMetrics(context).xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Uses the logical density and truncates the result: at density 2.625, 10 dp gives 26 px.
     */
    public static int dpToPxInt( Context context,  int dpInt) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpInt * density);
    }

    /**
     * Listens to global layouts until the view has a positive measured height, then removes itself
     * and reports that height as both listener arguments, so the listener fires once.
     */
    public static void waitForLayout(final View view, final PositionChangeListener listener) {
        final LayoutListenerHelper helper = new LayoutListenerHelper(view);
        helper.addLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both values are read from the measured height
                int vHeight = view.getMeasuredHeight();
                int vHeightAgain = view.getMeasuredHeight();

                if (vHeight > 0 || vHeightAgain > 0) {
                    helper.removeLayoutListener(this);
                    listener.onPositionChanged(vHeight, vHeightAgain);
                }
            }
        });
    }

    /**
     * Null views are skipped, so optional views can be wired without a check.
     */
    public static void setOnClickListenerSafe(View view, View.OnClickListener l) {
        if (view == null) {
            return;
        }

        view.setOnClickListener(l);
    }

    public static void setOnLongClickListenerSafe(View view, View.OnLongClickListener l) {
        if (view == null) {
            return;
        }

        view.setOnLongClickListener(l);
    }

    /**
     * Hiding uses GONE, so the view gives up its layout space. An INVISIBLE view asked to hide
     * becomes GONE, one asked to show becomes VISIBLE, and null views are ignored.
     */
    public static void setViewVisible(View view, boolean isVisible) {
        if (view == null) {
            return;
        }

        int lastState = view.getVisibility();

        // View is already in the desired state. Ignore.
        if (lastState == View.VISIBLE && isVisible) {
            return;
        }

        // View is already in the desired state. Ignore.
        if (lastState == View.GONE && !isVisible) {
            return;
        }

        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
