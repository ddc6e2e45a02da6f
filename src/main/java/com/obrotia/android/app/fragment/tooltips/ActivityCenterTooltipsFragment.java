/*
 * Activity center tooltip that is added three seconds after attach is called. It stays visible
 * only when ToolTipsUtil.consumeActivityCenterTooltip returns true, and it hides on a tap on its
 * root view or after the base class's timeout.
 */
package com.obrotia.android.app.fragment.tooltips;

import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.ToolTipsUtil;
import com.obrotia.android.app.util.ViewUtil;

public class ActivityCenterTooltipsFragment extends BaseTooltipsFragment implements View.OnClickListener {

    @Override
    protected long getDelay() {
        // Milliseconds attach waits before adding the fragment.
        return 3000;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Runs after super.setupViews, so the tap listener is set even when the tooltip was hidden
        // at once.
        ViewUtil.setOnClickListenerSafe(getView(), this);
    }

    @Override
    protected boolean shouldShow() {
        if (ToolTipsUtil.consumeActivityCenterTooltip(getActivity(), true)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tooltips_activity_center;
    }
}
