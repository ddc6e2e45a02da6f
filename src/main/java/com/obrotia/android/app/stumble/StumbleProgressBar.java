/*
 * Progress bar that fades in and out with the platform's fade animations whenever its visibility
 * changes, instead of appearing and vanishing at once.
 */
package com.obrotia.android.app.stumble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

public class StumbleProgressBar
    extends ProgressBar
{
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public StumbleProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAnimations();
    }

    public StumbleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAnimations();
    }

    public StumbleProgressBar(Context context)
    {
        super(context);
        initAnimations();
    }

    private void initAnimations()
    {
        Context context = getContext();
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    @Override
    public void setVisibility(int visibility)
    {
        // The old visibility is read before super.setVisibility, so the animation depends on the
        // change and not only the target. It fades in only when coming from a non-visible state
        // and fades out only when leaving VISIBLE; a change from INVISIBLE to GONE plays nothing.
        int oldVisibility = super.getVisibility();

        if (visibility == View.VISIBLE)
        {
            if (oldVisibility != visibility)
            {
                // Resetting makes each toggle replay the shared animation from its beginning.
                fadeInAnimation.reset();
                startAnimation(fadeInAnimation);
            }
        }
        else
        {
            if (oldVisibility == View.VISIBLE)
            {
                fadeOutAnimation.reset();
                startAnimation(fadeOutAnimation);
            }
        }

        super.setVisibility(visibility);
    }
}
