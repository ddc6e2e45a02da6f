/*
 * Moves a header view up and down in step with a web view's scroll and fades parts of it as it
 * goes. Scroll events arrive through onScrolled, which adds the scroll delta to the stored
 * translation and clamps it between 0, a compact target and a full target. It then applies the
 * result with setHeaderTranslation and refreshes the full section's alpha and the header image's
 * alpha and visibility. headerTranslation is shared state written both by scrolling and by the
 * animator from animateHeaderTranslation, and each new scroll delta starts from it. After
 * setOverrideScroll(true), scroll positions are still recorded but the header is left alone.
 */
package com.obrotia.android.app.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.view.widget.webview.NotifyingWebView;

public class QuickReturnView implements NotifyingWebView.WebEventListener {
    private static final String  TAG                      = "c";
    /**
     * Below a rate of 0.65 the full section is fully transparent; with the multiplier of 4 it
     * reaches full opacity at rate 0.9, since 0.25 × 4 = 1.
     */
    private static final float   FULL_SECTION_VISIBILITY  = 0.65f;
    private static final float   HIDING_SPEED_MULTIPLIER  = 4;
    private static final boolean DEBUG                    = false;

    private int                  quickReturnIndex         = 0;
    private final View           headerView;
    private final View           headerImage;
    private final View           fullSectionView;

    /**
     * Both targets are negative: with a full header height of 300 px and a bar height of 56 px,
     * the full target is -300 and the compact target is -244, so the compact position leaves the
     * bottom 56 px on screen.
     */
    private int                  headerTranslationTarget;
    private int                  headerCompactTranslationTarget;
    /**
     * Last translation applied or animated, and the base each scroll delta is added to, so it has
     * to follow the header's real offset.
     */
    private int                  headerTranslation;
    private boolean              overrideScroll;
    /**
     * Set once the header has been pushed to the full target; nothing in this class clears it
     * again.
     */
    private boolean              isCompactViewDisabled;

    private int                  statusBarHeight;

    public QuickReturnView(int quickReturnIndex, Context context, View headerView) {
        SuLog.infoIf(DEBUG, TAG, "QuickReturnView[" + quickReturnIndex + "]");
        this.quickReturnIndex = quickReturnIndex;
        this.headerView = headerView;
        headerImage = this.headerView.findViewById(R.id.layout_image);
        fullSectionView = this.headerView.findViewById(R.id.layout_full_section);
        // The action bar height from the context is kept here and sets how much of the header
        // stays visible at the compact target.
        this.statusBarHeight = ViewUtil.getActionBarHeight(context);

        int fullHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height_full);

        headerTranslationTarget = -fullHeaderHeight;
        headerCompactTranslationTarget = -(fullHeaderHeight - statusBarHeight);
    }


    private int scrollY;
    private int oldScrollY;
    
    @Override
    public void onScrolled(WebView view, int l, int t, int oldl, int oldt) {
        SuLog.infoIf(DEBUG, TAG, "onScrollChanged[" + quickReturnIndex + "] - y: " + t + ", oldY: " + oldt);
        
        
        /* Do nothing here if scroll position stays the same. */
        if (oldt == oldScrollY && t == scrollY) {
            return;
        }
        
        // Positions are stored before the override check so the duplicate filter stays current
        // while scrolling is overridden.
        scrollY = t;
        oldScrollY = oldt;

        if (overrideScroll) {
            SuLog.infoIf(DEBUG, TAG, "*** mOverrideScroll is TRUE. Ignoring scroll event.");
            return;
        }

        int translation = headerTranslation;
        // delta is negative when t grows and positive when t shrinks; a delta of 0 takes the first
        // branch.
        int delta = oldt - t;

        if (delta <= 0) { // UP
            SuLog.infoIf(DEBUG, TAG, "*** UP");
            SuLog.infoIf(DEBUG, TAG, "*** mHeaderTranslation: " + headerTranslation);
            SuLog.infoIf(DEBUG, TAG, "*** mHeaderTranslationTarget: " + headerTranslationTarget);
            // Example: translation -100 and delta -30 give max(-130, -300) = -130; the header
            // never goes past the full target.
            translation = Math.max(headerTranslation + delta, headerTranslationTarget);

            // Reaching the full target hides the image at once and switches the downward branch to
            // keep the header fully hidden.
            if (translation <= headerTranslationTarget) {
                isCompactViewDisabled = true;
                headerImage.setAlpha(0);
            }

            // Near the top, the image alpha follows 1 - t/244, so t = 122 gives 0.5, but only
            // while the image is not already fully opaque.
            if (t < Math.abs(headerCompactTranslationTarget)) {

                float visibilityFactor = Math.abs(t / (float) headerCompactTranslationTarget);
                if (headerImage.getAlpha() < 1) {
                    headerImage.setAlpha(1 - visibilityFactor);
                }
            }
        } else {
            SuLog.infoIf(DEBUG, TAG, "*** DOWN");
            SuLog.infoIf(DEBUG, TAG, "*** mHeaderTranslation: " + headerTranslation);
            SuLog.infoIf(DEBUG, TAG, "*** mHeaderTranslation + delta: " + (headerTranslation + delta));
            SuLog.infoIf(DEBUG, TAG, "*** mIsCompactViewDisabled: " + isCompactViewDisabled);

            if (t > Math.abs(headerCompactTranslationTarget)) {

                // Once disabled and past the full height, min(max(x, target), target) always
                // yields the full target, so the header stays hidden.
                if (isCompactViewDisabled && t > Math.abs(headerTranslationTarget)) {
                    translation =
                            Math.min(Math.max((headerTranslation + delta), headerTranslationTarget),
                                    headerTranslationTarget);
                } else if (headerTranslation <= headerCompactTranslationTarget) {

                    // At or above the compact target the header may come down but stops there:
                    // from -300 with delta 80, max(-220, -300) = -220 and min(-220, -244) = -244.
                    // If neither case holds, the translation keeps its old value.
                    translation =
                            Math.min(Math.max((headerTranslation + delta), headerTranslationTarget),
                                    headerCompactTranslationTarget);
                }
            } else {
                // Within the compact distance the image fades as in the first branch and the
                // header may come all the way back to 0.
                float visibilityFactor = Math.abs(t / (float) headerCompactTranslationTarget);
                if (headerImage.getAlpha() < 1) {
                    headerImage.setAlpha(1 - visibilityFactor);
                }

                // Example: -50 with delta 80 gives 30, which is clamped to 0.
                translation =
                        Math.min(Math.max((headerTranslation + delta), headerTranslationTarget), 0);
            }
        }

        SuLog.infoIf(DEBUG, TAG, "*** *** mHeaderTranslation*: " + translation);
        SuLog.infoIf(DEBUG, TAG, "*** *** mHeaderCompactTranslationTarget: "
                + headerCompactTranslationTarget);

        // The translation is stored first because the alpha update reads headerTranslation.
        setHeaderTranslation(translation);
        updateQuickReturnAlpha();
        updateHeaderImageVisibility();
    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onTouchDown() {
        SuLog.infoIf(DEBUG, TAG, "onTouchDownEvent");
    }

    /**
     * Maps the translation to a rate of 1 at 0 and 0 at or past the compact target, linear in
     * between: -61 of -244 gives 0.75, which setFullSectionAlpha turns into 0.4.
     */
    public void updateQuickReturnAlpha() {
        if (headerTranslation == 0) {
            setFullSectionAlpha(1);
        } else if (headerTranslation <= headerCompactTranslationTarget) {
            setFullSectionAlpha(0);
        } else {
            float alpha = 1 - Math.abs(headerTranslation / (float) headerCompactTranslationTarget);
            setFullSectionAlpha(alpha);
        }

    }

    /** set and update alpha on full section depending on the scroll rate */
    public void setFullSectionAlpha(float rate) {

        // Example: rate 1 gives 1.4 and is clamped to 1; rate 0.5 gives a negative value and is
        // clamped to 0.
        float visibilityRate = (rate - FULL_SECTION_VISIBILITY) * HIDING_SPEED_MULTIPLIER;

        if (visibilityRate <= 0) {
            visibilityRate = 0;
        } else if (visibilityRate > 1) {
            visibilityRate = 1;
        }

        // The view is only written when the value changes.
        if (fullSectionView.getAlpha() != visibilityRate) {
            fullSectionView.setAlpha(visibilityRate);

        }
    }

    /**
     * raise alpha on header image up to the given value
     * 
     * @param alpha
     */
    public void fadeHeaderImage(float alpha) {
        float imageAlpha = headerImage.getAlpha();

        // Only raises the alpha, never lowers it, and leaves a fully opaque image unchanged.
        if (imageAlpha < 1 && imageAlpha < alpha) {
            headerImage.setAlpha(alpha);
        }

        updateHeaderImageVisibility();
    }

    private void updateHeaderImageVisibility() {
        // An alpha of exactly 0 removes the image from layout; any other alpha makes it visible.
        if (headerImage.getAlpha() == 0) {
            headerImage.setVisibility(View.GONE);
        } else {
            if (headerImage.getVisibility() != View.VISIBLE) {
                headerImage.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void showHeader() {
        animateHeaderTranslation(0);
    }

    public void animateHeaderTranslation(float targetTranslation) {
        SuLog.infoIf(DEBUG, TAG, "animateHeaderTranslation: " + targetTranslation);

        // Compares against the view's actual translationY, not headerTranslation.
        if (targetTranslation == headerView.getTranslationY()) {
            SuLog.infoIf(DEBUG, TAG, "*** Already at targetTranslation. Ignored.");
            return;
        }

        ObjectAnimator translateAnimation = createHeaderAnimator(targetTranslation);
        translateAnimation.setDuration(150);
        translateAnimation.start();
    }

    private ObjectAnimator createHeaderAnimator(final float targetTranslation) {
        headerView.clearAnimation();

        final float startTranslation = headerView.getTranslationY();
        ObjectAnimator animator =
                ObjectAnimator
                        .ofFloat(headerView, "translationY", headerView.getTranslationY(), targetTranslation);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Copies each animated value into headerTranslation so scroll deltas arriving
                // mid-animation start from the header's current position.
                float valueToHandle =
                        startTranslation
                                + (targetTranslation - startTranslation) * valueAnimator.getAnimatedFraction();
                SuLog.verboseIf(DEBUG, TAG, "onAnimationUpdate: " + valueToHandle);
                headerTranslation = (int) valueToHandle;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SuLog.infoIf(DEBUG, TAG, "onAnimationEnd");
                // On end the exact target is stored, independent of the last frame's truncated
                // cast; a cancel leaves the last frame's value.
                headerTranslation = (int) targetTranslation;
                SuLog.infoIf(DEBUG, TAG, "*** mHeaderTranslation: " + headerTranslation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                SuLog.infoIf(DEBUG, TAG, "onAnimationCancel");
            }
        });

        return animator;
    }

    public void setHeaderTranslation(int translation) {
        SuLog.infoIf(DEBUG, TAG, "setHeaderTranslation[" + quickReturnIndex + "]: " + translation);
        headerTranslation = translation;

        // The view is only written when the value changes, while headerTranslation is always
        // updated.
        if (headerView.getTranslationY() != translation) {
            headerView.setTranslationY(translation);
        }
    }

    public int getHeaderTranslation() {
        return headerTranslation;
    }

    /**
     * When true, onScrolled records positions but stops moving the header.
     */
    public void setOverrideScroll(boolean overrideScroll) {
        this.overrideScroll = overrideScroll;
    }

}
