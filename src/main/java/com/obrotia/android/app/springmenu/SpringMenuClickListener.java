package com.obrotia.android.app.springmenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * Menu that springs open from its root: a tap on the root's first child shows the other children
 * with an overshooting scale, a second tap folds them away again.
 */
public class SpringMenuClickListener implements View.OnClickListener {

    private static final long DURATION_MS = 250;

    private final ViewGroup root;
    private boolean expanded;

    public SpringMenuClickListener(View root) {
        this.root = (ViewGroup) root;
        if (this.root.getChildCount() > 0) {
            this.root.getChildAt(0).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        for (int i = 1; i < root.getChildCount(); i++) {
            final View item = root.getChildAt(i);
            item.animate().cancel();
            if (expanded) {
                item.setScaleX(0f);
                item.setScaleY(0f);
                item.setVisibility(View.VISIBLE);
                item.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS)
                        .setInterpolator(new OvershootInterpolator()).withEndAction(null);
            } else {
                item.animate().scaleX(0f).scaleY(0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        item.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
