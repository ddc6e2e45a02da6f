package com.obrotia.android.widget.util;

/**
 * Geometry helpers for the arc layouts.
 */
public class MathUtil {

    /**
     * The horizontal offset of an item at x along an arc of the given radius: x, but never past
     * the radius.
     */
    public static double findMinimumOffset(double x, double radius) {
        return Math.min(x, radius);
    }

    /**
     * The geometric mean of a and b, the square root of their product. For a curve item,
     * geometricMean(offsetX, radius) puts it on the curve y * y = radius * x.
     */
    public static double geometricMean(double a, double b) {
        return Math.sqrt(a * b);
    }
}
