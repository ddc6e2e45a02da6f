/*
 * Finds the real roots of a cubic by normalizing it to monic form, shifting by b/3a to remove the
 * square term, and choosing a trigonometric or Cardano formula from the sign of the discriminant;
 * results stay in public fields for the caller to read.
 */
package com.obrotia.android.app.dream;

public class Cubic {
    public int rootCount;
    public double root1;
    public double root2;
    public double root3;

    /**
     * We assume we are solving ax^3 + bx^2 + cx + d = 0.
     */
    public void solve(double a, double b, double c, double d) {
        if (a == 0) {
            throw new IllegalArgumentException("Cubic.solve(): a = 0");
        }
        final double B = b / a;
        final double C = c / a;
        final double offset = B / 3;
        final double Q = (3 * C - B * B) / 9;
        final double Q3 = Q * Q * Q;
        final double R = (9 * B * C - 27 * (d / a) - 2 * B * B * B) / 54;

        // Example x^3 - x: Q = -1/3, R = 0, D = -1/27 < 0, phi = pi/2, t1 ≈ 1.155, giving roots 1,
        // -1 and 0, sorted to 1, 0, -1.
        final double D = R * R + Q3;
        if (D < 0) {
            rootCount = 3;
            double phi = Math.acos(R / Math.sqrt(-Q3));
            double t1 = 2 * Math.sqrt(-Q);
            root1 = Math.cos(phi / 3) * t1 - offset;
            root2 = Math.cos((2 * Math.PI + phi) / 3) * t1 - offset;
            root3 = t1 * Math.cos((phi + 4 * Math.PI) / 3) - offset;
            sortRoots();
        } else if (D > 0) {
            rootCount = 1;
            double sqrtD = Math.sqrt(D);
            root1 = Math.cbrt(R + sqrtD) + Math.cbrt(R - sqrtD) - offset;
            // Only one real root exists here, so the other two fields become NaN and sorting is
            // skipped.
            root2 = Double.NaN;
            root3 = Double.NaN;
        } else {
            rootCount = 3;
            double u = Math.cbrt(R);
            root1 = 2 * u - offset;
            root2 = -u - offset;
            root3 = root2;
            sortRoots();
        }
    }

    /**
     * Three compare-and-swap passes put the roots in descending order, root1 largest.
     */
    private void sortRoots() {
        if (root1 < root2) {
            double t = root1;
            root1 = root2;
            root2 = t;
        }
        if (root2 < root3) {
            double t = root2;
            root2 = root3;
            root3 = t;
        }
        if (root1 < root2) {
            double t = root1;
            root1 = root2;
            root2 = t;
        }
    }
}
