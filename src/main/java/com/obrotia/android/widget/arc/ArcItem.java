package com.obrotia.android.widget.arc;

import android.view.View;

import com.obrotia.android.widget.arc.type.Arrangement;
import com.obrotia.android.widget.arc.type.Quadrant;

/**
 * A container for various data members used by the {@link ArcLayout} class.
 */
public class ArcItem {

    /**
     * The {@link View} this item represents.
     */
    public View view;

    /**
     * @see {@link Arrangement}
     */
    public Arrangement arrangement;

    /**
     * What quadrant items are drawn in.
     */
    public Quadrant quadrant;

    /**
     * The number of degrees this position differs from zero.
     */
    public double angle;

    /**
     * The number of pixels the center of this view is from the parent's
     * {@link Arrangement} center
     */
    public double spacing;

    /**
     * The radius size of this menu to be adjusted for curve arrangements.
     */
    public double radius;

    /**
     * <pre>
     * Used only if arrangement type is CURVE ...
     * horizontal offset of the view.
     * </pre>
     */
    public double offsetX;

    /**
     * <pre>
     * Used only if arrangement type is CURVE ...
     * vertical offset of the view.
     * </pre>
     */
    public double offsetY;

    /**
     * <pre>
     * Used only if arrangement type is STRAIGHT ...
     * spacing fraction which corresponds to the view position between
     * the parent center and the last view along the line the views 
     * are arranged.
     * </pre>
     */
    public double fraction;

    /**
     * Only the view is set here. ArcLayout.place later fills angle, spacing, radius, arrangement
     * and quadrant, plus offsetX/offsetY or fraction depending on the arrangement. Until then the
     * numbers are 0 and the enums null.
     */
    public ArcItem(View view) {
        this.view = view;
    }

}
