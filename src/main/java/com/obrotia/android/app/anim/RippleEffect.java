/*
 * Draws a touch ripple for a host view that forwards its touch events to onTouchEvent and calls
 * draw while drawing. ACTION_DOWN starts a decelerating enter animation that raises the background
 * alpha and, when bounded, grows the circle radius. ACTION_UP or ACTION_CANCEL marks a release as
 * pending. fadeOut then runs at once, or from onAnimationEnd if the enter animation is still
 * running. Each animation reports its progress through a FloatUpdater, which updates the shared
 * alpha, fadeAlpha and radius fields and invalidates the view so that draw picks them up.
 */
package com.obrotia.android.app.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class RippleEffect {
    private static final String TAG = "b";
    private final int enterDuration = 200;
    private final int exitDuration = 300;
    private final int maxAlpha = 255;
    private View view;
    private float centerX;
    private float centerY;
    private float radius;
    private int maxRadius;
    private int cornerRadius;
    private boolean bounded = false;
    /**
     * Defaults to the 200 ms enter time. fadeOut uses the same value, so the fade lasts as long as
     * the grow.
     */
    private int duration = 200;
    private int alpha = 255;
    private int fadeAlpha = 0;
    private Paint circlePaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Path clipPath = new Path();
    private Path path = new Path();
    private boolean releasePending = false;
    private boolean animating = false;

    public RippleEffect(View view) {
        this.view = view;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
        // This only raises the duration to 300. Passing false keeps the earlier value, and a later
        // setDuration overrides either.
        if (bounded) {
            duration = exitDuration;
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        // draw resets both paint alphas before drawing, so these values last only until the next
        // frame.
        circlePaint.setAlpha(alpha);
        backgroundPaint.setColor(color);
        backgroundPaint.setAlpha(fadeAlpha);
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            releasePending = true;
            if (!animating) {
                fadeOut();
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            releasePending = true;
            if (!animating) {
                fadeOut();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

            // Uses the larger side times 1.2. A 400x300 view gives 480; the int truncates, so 401
            // gives 481.
            maxRadius = view.getWidth() > view.getHeight()
                    ? view.getWidth() : view.getHeight();
            maxRadius *= 1.2;
            releasePending = false;
            centerX = event.getX();
            centerY = event.getY();
            // Resetting here means a new press starts with an opaque circle and a transparent
            // background, even in the middle of a fade.
            alpha = 255;
            fadeAlpha = 0;
            RippleAnimation animation = new RippleAnimation(new FloatUpdater() {
                @Override
                public void update(float progress) {
                    if (bounded) {
                        // An unbounded ripple keeps its old radius, which draw never uses because
                        // it draws the circle only when bounded.
                        radius = maxRadius * progress;
                    }
                    fadeAlpha = (int) (progress * 255);
                    view.invalidate();
                }
            });

            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(duration);
            animation.setAnimationListener(animationListener);
            view.startAnimation(animation);

        }
    }

    /**
     * Only the enter animation registers this listener, so animating describes the grow phase
     * only.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            // A release that arrives during the grow is deferred to here, so the fade-out begins
            // only after the circle reaches full size.
            if (releasePending) {
                fadeOut();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void draw(Canvas canvas) {
        if (bounded) {
            clipPath.reset();
            circlePaint.setAlpha(alpha);
            clipPath.addRoundRect(new RectF(0f, 0f, view.getWidth(), view.getHeight()),
                    cornerRadius, cornerRadius, Path.Direction.CW);
            try {
                // If the canvas rejects clipping, the failure is logged and the circle is drawn
                // unclipped.
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException anUnsupportedException) {
                Log.w(TAG, "UnsupportedOperationException related to Ripple Effect: " + Log.getStackTraceString(anUnsupportedException));
            }
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }

        path.reset();
        // While a bounded ripple fades, the background runs at half the circle's alpha; for
        // example, alpha 200 gives 100. This overrides the value set by fadeOut's updater.
        if (bounded && alpha != 255) {
            fadeAlpha = alpha / 2;
        }
        backgroundPaint.setAlpha(fadeAlpha);
        canvas.drawRoundRect(new RectF(0f, 0f, view.getWidth(), view.getHeight()), cornerRadius, cornerRadius, backgroundPaint);
    }


    private void fadeOut() {
        RippleAnimation animation = new RippleAnimation(new FloatUpdater() {
            @Override
            public void update(float progress) {
                // Counts down from 255 to 0; progress 0.4 gives 255 - 102 = 153.
                alpha = (int) (maxAlpha - (progress * maxAlpha));
                fadeAlpha = alpha;
                view.invalidate();
            }
        });
        animation.setDuration(duration);
        // No listener is attached, so the animating flag stays unchanged during the fade.
        view.startAnimation(animation);
    }

    interface FloatUpdater {
        public void update(float progress);
    }

    /**
     * Applies no transformation of its own and only passes the interpolated progress to the
     * updater.
     */
    class RippleAnimation extends Animation {

        private FloatUpdater updater;

        RippleAnimation(FloatUpdater updater) {
            this.updater = updater;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            updater.update(interpolatedTime);
        }
    }
}
