/*
 * Base for tooltip fragments. attach adds the fragment to a container after the subclass's
 * getDelay, then, if given a positive containerId, plays a rebound animation once the container is
 * laid out. On setup, shouldShow either hides the view at once or leaves it visible and schedules
 * a hide after five seconds. onDestroy removes that pending hide. A configuration change also
 * hides the view. Hiding only sets the view to GONE; the fragment stays added.
 */
package com.obrotia.android.app.fragment.tooltips;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.FragmentHost;
import com.obrotia.android.app.interfaces.PositionChangeListener;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.widget.anim.ReboundAnimation;

public abstract class BaseTooltipsFragment extends BaseFragment {

    /**
     * Milliseconds, so 5000, counted from setupViews.
     */
    private static final int TOOLTIPS_SHOWING_DURATION = 5 * 1000;

    /**
     * Handler that hides the tooltip after a delay.
     */
    private Handler handler;
    /**
     * handler and hideRunnable are set only when shouldShow passed, so onDestroy checks both for
     * null.
     */
    private Runnable hideRunnable;

    @Override
    public void setupViews() {
        if (!shouldShow()) {
            hide();
            return;
        }
        scheduleHide();
    }

    private void scheduleHide() {
        // The Handler is bound to the looper of the thread running setupViews, which is where
        // hideRunnable will run.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        handler.postDelayed(hideRunnable, TOOLTIPS_SHOWING_DURATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        hide();
    }

    /**
     * Does nothing once the fragment has no activity. It can be called any number of times
     * (timeout, tap, configuration change) because it only sets the view to GONE.
     */
    public void hide() {
        if (getActivity() == null) {
            return;
        }
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    /**
     * Called once per setupViews; false hides the view at once and no timeout is scheduled.
     */
    protected abstract boolean shouldShow();

    /**
     * Milliseconds attach waits before adding the fragment; 0 still posts, so the add runs on a
     * later pass of the main loop.
     */
    protected abstract long getDelay();

    /**
     * containerId is the id to which should the animation be applied to after
     * popping up the fragment.
     */
    public void attach(final FragmentHost host, final View container, final int containerId) {
        // The host may be destroyed during the delay, so its state is checked when the runnable
        // runs, not when attach is called.
        SUApp.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (host.isDestroyed()) {
                    // If activity is getting destroyed just return
                    return;
                }

                FragmentTransaction transaction = host.getFragmentManager().beginTransaction();
                // The fragment always goes into container's own id; containerId only chooses which
                // view is animated.
                transaction.add(container.getId(), BaseTooltipsFragment.this);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commitAllowingStateLoss lets the add go through even after the host has saved
                // its state, though the added fragment may be missing after a restore.
                transaction.commitAllowingStateLoss();

                // A containerId of zero or less, such as View.NO_ID (-1), skips the animation.
                if (containerId > 0) {
                    // Animates only after the container is laid out, and checks the host again
                    // because it can be destroyed before layout finishes.
                    ViewUtil.waitForLayout(container, new PositionChangeListener() {

                        @Override
                        public void onPositionChanged(final int top, final int left) {
                            if (host.isDestroyed()) {
                                // If activity is getting destroyed just return
                                return;
                            }

                            // When containerId names a child of container, that child is animated
                            // instead. The subclasses shown pass container.getId(), so the
                            // container itself is animated.
                            View inner = container;
                            if (container.getId() != containerId) {
                                inner = container.findViewById(containerId);
                            }
                            ReboundAnimation.animate(inner);
                        }
                    });
                }
            }
        }, getDelay());
    }
}
