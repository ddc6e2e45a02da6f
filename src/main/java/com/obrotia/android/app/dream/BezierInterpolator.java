/*
 * Eases animation time along a cubic curve: the constructor turns two control points into
 * power-form coefficients for x(t) and y(t), and getInterpolation solves x(t) = input with Cubic,
 * then evaluates y at that root.
 */
package com.obrotia.android.app.dream;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.os.Build;

import com.obrotia.android.app.util.SuLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BezierInterpolator implements TimeInterpolator {
    private static final String TAG = "a";


    /**
     * These defaults are replaced in the constructor; the x values equal the coefficients built
     * from (0.7, 0.2, 0.3, 0.8).
     */
    double ax = -2.2;
    double bx = 3.3;
    double cx = -2.1;
    double dx = 1;

    double ay = -2.2;
    double by = 3.3;
    double cy = -2.1;
    double dy = 1;

    Cubic solver = new Cubic();
    
    public BezierInterpolator(double x1, double y1, double x2, double y2) {
        double x2_1 = x1 * 3;
        double x3_2 = x2 * 3;
        // Both polynomials equal 1 at t = 0 and 0 at t = 1. If 3 * x2 - 3 * x1 equals 1, ax is 0
        // and Cubic.solve throws.
        ax = x3_2 - x2_1 - 1;
        bx = x2_1 - 6 * x2 + 3;
        cx = x3_2 - 3;
        dx = 1;

        ay = 3 * y2 - 3 * y1 - 1;
        by = 3 * y1 - 6 * y2 + 3;
        cy = 3 * y2 - 3;
        dy = 1;
        SuLog.verbose(TAG, "abcdx = " + ax + " " + bx + " " + cx + " " + dx);
        SuLog.verbose(TAG, "abcdy = " + ay + " " + by + " " + cy + " " + dy);
    }
    
	@Override
	public float getInterpolation(float input) {
        solver.solve(ax, bx, cx, dx - input);
        double result;
        // Roots arrive sorted high to low, and NaN fails both bounds checks, so the largest real
        // root inside [0, 1] is used; with none there, t = -1 is sampled.
        if (solver.root1 >= 0 && solver.root1 <= 1) {
            result = solver.root1;
        } else if (solver.root2 >= 0 && solver.root2 <= 1) {
            result = solver.root2;
        } else if (solver.root3 >= 0 && solver.root3 <= 1) {
            result = solver.root3;
        } else {
            result = -1;
        }
        return (float) sampleY(result);
	}

    private double sampleY(double t) {
        double tSquared = t * t;
        return tSquared * t * ay + tSquared * by + t * cy + 1;
    }
}
