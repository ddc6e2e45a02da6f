/*
 * Draws a row of square segments and animates them one after another to give a moving progress
 * effect. The constructor reads count, timing and size attributes and adds one plain child view
 * per segment, each with its own two-layer TransitionDrawable background. start() runs
 * transitionRunnable, which starts the transition on one segment and reposts itself on handler
 * every stepDelay milliseconds, wrapping back to the first segment after the last; stop() removes
 * the pending posts. onMeasure and onLayout place the children themselves in a single row of equal
 * squares.
 */
package com.obrotia.android.app.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrotia.android.app.R;

/**
 * A class for displaying an animated progress indicator.
 */
public class RelativeLayoutStumbleProgressBar extends RelativeLayout {

    private final int    segmentCount;
    private final int    transitionDuration;
    private final int    stepDelay;
    private final int    segmentWidth;
    private final int    segmentSpacing;
    private final Handler handler = new Handler();
    private int          measuredWidth, measuredHeight;

    private final Runnable transitionRunnable = new Runnable() {
        // Index of the next segment to animate; it lives in the runnable, so it survives stop()
        // and start() and resumes where it left off.
        private int mIndex = 0;

        @Override
        public void run() {
            // With 10 segments, successive runs animate indices 0 through 9, then the next run
            // resets to 0 and animates it, so one cycle takes 10 times stepDelay.
            if (mIndex < segmentCount) {
                advanceTransition();
                mIndex++;
            } else {
                mIndex = 0;
                advanceTransition();
                mIndex++;
            }

            // Keeps the chain going until stop(); each start() call begins another chain on the
            // same handler.
            handler.postDelayed(transitionRunnable, stepDelay);
        }

        private void advanceTransition() {
            // startTransition fades the segment from the first layer to the second over
            // transitionDuration milliseconds.
            final Drawable drawable = getChildAt(mIndex).getBackground();
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable) drawable).startTransition(transitionDuration);

            }
        }
    };

    
    public RelativeLayoutStumbleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StumbleProgress);

        // Defaults are 10 segments, a 900 ms transition, a 100 ms step, and 24 and 10 pixels for
        // segment size and spacing; the indices follow the StumbleProgress styleable order.
        segmentCount = arr.getInt(2, 10);
        transitionDuration = arr.getInt(1, 900);
        stepDelay = arr.getInt(0, 100);
        segmentWidth = arr.getDimensionPixelSize(4, 24);
        segmentSpacing = arr.getDimensionPixelSize(3, 10);

        arr.recycle();

        // Segments are added only here, so the number of segments is fixed for the life of the
        // view.
        addSegments();
    }

    public void start() {
        // Runs the first step at once on the calling thread; later steps arrive through handler on
        // the thread that created the view.
        transitionRunnable.run();
    }

    public void stop() {
        handler.removeCallbacks(transitionRunnable);
    }

    
    @SuppressLint("NewApi")
    private void addSegments() {
        for (int i = 0; i < segmentCount; i++) {
            final View view = new View(getContext());

            // Older platforms offer only setBackgroundDrawable; the NewApi suppression covers the
            // setBackground branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(getTransitionDrawable());
            } else {
                view.setBackground(getTransitionDrawable());
            }

            addView(view);
        }
    }

    /**
     * Builds a new drawable for each segment, so every segment keeps its own transition state.
     */
    private TransitionDrawable getTransitionDrawable() {
        Drawable[] drawables = new Drawable[] { getResources().getDrawable(R.drawable.progress_start_shape),
                getResources().getDrawable(R.drawable.progress_end_shape) };
        return new TransitionDrawable(drawables);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWidth(widthMeasureSpec);
        measureHeight(heightMeasureSpec);
        // Replaces the size that super.onMeasure set with the one computed from the segments.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void measureWidth(int measureSpec) {
        final int mode = MeasureSpec.getMode(measureSpec);
        int width = MeasureSpec.getSize(measureSpec);
        // With the defaults: 24 * 10 + 10 * 9 = 330 pixels, with no spacing after the last
        // segment.
        int preferredWidth = segmentWidth * segmentCount + segmentSpacing * (segmentCount - 1);

        // EXACTLY keeps the given size, AT_MOST caps the preferred width at it, and UNSPECIFIED
        // takes the preferred width as it is.
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(preferredWidth, width);
            } else {
                width = preferredWidth;
            }
        }

        measuredWidth = width;
    }

    private void measureHeight(int measureSpec) {
        final int mode = MeasureSpec.getMode(measureSpec);
        int height = MeasureSpec.getSize(measureSpec);
        // Height equals segmentWidth because the segments are square.
        int preferedHeight = segmentWidth;

        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(preferedHeight, height);
            } else {
                height = preferedHeight;
            }
        }

        measuredHeight = height;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Each segment starts (segmentWidth + segmentSpacing) * i from the left: with the
            // defaults, segment 2 spans 68 to 92, and every segment is laid out from the top as a
            // square, whatever the measured height.
            int offset = segmentWidth * i + segmentSpacing * i;
            child.layout(offset, 0, offset + segmentWidth, segmentWidth);
        }
    }
}
