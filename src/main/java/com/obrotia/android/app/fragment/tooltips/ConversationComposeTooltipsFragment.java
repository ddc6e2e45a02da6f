/*
 * Compose tooltip that is added one second after attach is called. It stays visible only when
 * ToolTipsUtil.consumeComposeTooltip returns true, and it hides on a tap or after the base class's
 * timeout. It passes the container's own id, so the rebound animation plays on the container.
 */
package com.obrotia.android.app.fragment.tooltips;

import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.FragmentHost;
import com.obrotia.android.app.util.ToolTipsUtil;

public class ConversationComposeTooltipsFragment extends BaseTooltipsFragment implements View.OnClickListener {

    @Override
    protected long getDelay() {
        // Milliseconds attach waits before adding the fragment.
        return 1000;
    }

    public void attach(FragmentHost host, View container) {
        attach(host, container, container.getId());
    }

    @Override
    protected boolean shouldShow() {
        if (ToolTipsUtil.consumeComposeTooltip(getActivity(), true)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Runs after super.setupViews, so the tap listener is set even when the tooltip was hidden
        // at once.
        View root = findView(R.id.compose_tooltips_fragment);
        root.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tooltips_compose;
    }
}
