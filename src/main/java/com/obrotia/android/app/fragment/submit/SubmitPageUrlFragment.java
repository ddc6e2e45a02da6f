/*
 * Tooltip offering to submit a url taken from AndroidUtil.getSubmitUrlText. It appears only when
 * SubmitUrlUtil.storeCurrentSubmitUrl returns true, and it is attached with no delay. Tapping the
 * tooltip opens SubmitPageActivity with that url and hides the tooltip. Tapping remove only hides
 * it. Otherwise the base class hides it after its timeout.
 */
package com.obrotia.android.app.fragment.submit;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.fragment.tooltips.BaseTooltipsFragment;
import com.obrotia.android.app.interfaces.FragmentHost;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.SubmitUrlUtil;

public class SubmitPageUrlFragment extends BaseTooltipsFragment implements View.OnClickListener {

    private String url;
    private TextView urlView;

    public static SubmitPageUrlFragment newInstance() {
        return new SubmitPageUrlFragment();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The url is read once at setup and reused when the tooltip is tapped.
        url = AndroidUtil.getSubmitUrlText(appContext);

        urlView = (TextView) findView(R.id.fragment_submit_text);
        urlView.setText(url);

        findView(R.id.fragment_submit_root).setOnClickListener(this);
        findView(R.id.fragment_submit_remove).setOnClickListener(this);
    }

    @Override
    protected boolean shouldShow() {
        // Called on each setupViews; a false result makes the base class hide the view at once.
        if (SubmitUrlUtil.storeCurrentSubmitUrl())
            return true;
        else
            return false;
    }

    @Override
    protected long getDelay() {
        return 0;
    }

    /**
     * Passes the container's own id as containerId, so the rebound animation plays on the
     * container itself.
     */
    public void attach(FragmentHost host, View container) {
        attach(host, container, container.getId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_submit_root:
                SubmitPageActivity.start(appContext, url, true);
                hide();
                break;
            case R.id.fragment_submit_remove:
                hide();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_submit_page_url;
    }
}
