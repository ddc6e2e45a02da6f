package com.obrotia.android.widget.arc;

import android.content.Context;

import com.obrotia.android.widget.arc.type.Arrangement;
import com.obrotia.android.widget.arc.type.Quadrant;
import com.obrotia.android.widget.util.MathUtil;

import java.util.List;

public class ArcLayout {

    private static final String TAG = ArcLayout.class.getCanonicalName();
    private Arrangement arrangement;
    private Quadrant quadrant;
    private double spacing;
    private double radius;
    private Context context;
    private int angle;

    /**
     * For types FAN and CURVE only
     * @param context
     * @param arrangement
     * @param quadrant
     * @param spacing
     */
    public ArcLayout(Context context, Arrangement arrangement,
            Quadrant quadrant, int spacing) {
        this.context = context;
        this.arrangement = arrangement;
        this.quadrant = quadrant;
        // FAN and CURVE use the same value for spacing and radius.
        this.spacing = this.radius = spacing;
    }

    /**
     * For arrangement type STRAIGHT only.
     * @param arrangement
     * @param angle
     * @param spacing
     */
    public ArcLayout(Context context, Arrangement arrangement, int angle,
            int spacing) {
        // The quadrant stays null here, so only STRAIGHT may be placed with this constructor.
        this.context = context;
        this.radius = this.spacing = spacing;
        this.arrangement = arrangement;
        this.angle = angle;
    }

    /**
     * Places each {@link View} at the appropriate anchor point. Note that after
     * this step neither the size or location is determined for the view, just
     * data members only.
     * @param items
     */
    public void place(List<ArcItem> items) {
        switch (arrangement) {
        case FAN:
            placeFan(items);
            break;
        case STRAIGHT:
            placeStraight(items);
            break;
        case CURVE:
            placeCurve(items);
            break;
        default:
            break;
        }
        // also store this general info with each item
        for (ArcItem item : items) {
            item.radius = this.radius;
            item.arrangement = this.arrangement;
            item.quadrant = this.quadrant;
        }
    }

    /**
     * It places views in a uniform distribution around the radius of the menu.
     * 
     * @param items
     */
    private void placeFan(List<ArcItem> items) {
        // The 90 degrees are split into equal steps between the first and last item. For example,
        // 4 items gives 30 degrees and angles 0, 30, 60, 90. With a single item only the start
        // angle is used.
        float angle = items.size() > 1 ? 90f / (items.size() - 1) : 90f;
        float start;
        // default sits before BOTTOM_RIGHT_QUAD and falls through to it. A null quadrant throws
        // NullPointerException at the switch.
        switch (quadrant) {
        default:
        case BOTTOM_RIGHT_QUAD:
            start = 0;
            break;
        case BOTTOM_LEFT_QUAD:
            start = 90f;
            break;
        case TOP_LEFT_QUAD:
            start = 180f;
            break;
        case TOP_RIGHT_QUAD:
            start = 270f;
            break;
        }
        for (ArcItem item : items) {
            // The cast truncates fractional angles. For example, 5 items step 22.5 degrees, giving
            // 0, 22, 45, 67, 90.
            item.angle = (int) start;
            item.spacing = spacing;
            start += angle;
        }
    }

    /**
     * Spaces views equally along a line at the given angle; each view's
     * spacing is its fraction of the total spacing.
     * @param items
     */
    private void placeStraight(List<ArcItem> items) {
        double numItems = items.size();
        double i = 1;
        for (ArcItem item : items) {
            item.angle = angle;
            // Fractions run from 1/n to n/n, so the last item sits at the full spacing. For
            // example, 4 items give 0.25, 0.5, 0.75, 1.0.
            item.fraction = i++ / numItems;
            item.spacing = spacing * item.fraction;
        }
    }

    /**
     * Spaces x values evenly up to the spacing, derives each item's
     * horizontal offset from them and the radius, then applies the quadrant.
     * @param items
     */
    private void placeCurve(List<ArcItem> items) {
        double numItems = items.size();
        // For example, spacing 100 with 4 items gives x values 25, 50, 75, 100. An empty list
        // yields infinity here, but the loop never runs.
        double x = spacing / numItems;
        int i = 1;
        double offsetX;
        for (ArcItem item : items) {
            double xi = i * x;
            offsetX = MathUtil.findMinimumOffset(xi, radius);
            item.offsetX = offsetX;
            i++;
        }
        // Runs after every offsetX is computed, because the quadrant step may negate it.
        applyQuadrants(items);
    }

    /**
     * Applies a factor to offsetX and offsetY making them relative to the
     * quadrant specified
     * @param items
     */
    private void applyQuadrants(List<ArcItem> items) {
        for (ArcItem item : items) {
            switch (quadrant) {
            case TOP_RIGHT_QUAD:
                item.offsetY = -MathUtil.geometricMean(Math.abs(item.offsetX),
                        radius);
                break;
            case TOP_LEFT_QUAD:
                // offsetX is negated first; offsetY uses its absolute value, so the sign change
                // does not affect it. The top quadrants get a negative offsetY.
                item.offsetX = -item.offsetX;
                item.offsetY = -MathUtil.geometricMean(Math.abs(item.offsetX),
                        radius);
                break;
            case BOTTOM_LEFT_QUAD:
                item.offsetX = -item.offsetX;
                item.offsetY = MathUtil.geometricMean(Math.abs(item.offsetX),
                        radius);
                break;
            case BOTTOM_RIGHT_QUAD:
                item.offsetY = MathUtil.geometricMean(Math.abs(item.offsetX),
                        radius);
                break;
            }
        }
    }
}
