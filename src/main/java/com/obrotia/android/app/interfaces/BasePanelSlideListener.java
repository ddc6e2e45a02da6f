package com.obrotia.android.app.interfaces;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Empty implementations of every PanelSlideListener callback, so subclasses override only the
 * events they need.
 */
public class BasePanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}
