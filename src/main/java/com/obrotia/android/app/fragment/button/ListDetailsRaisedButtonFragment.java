/*
 * Wraps the shared raised-button layout for a caller that fills in the title and subtitle through
 * the getters and receives clicks through setClickListener. After setupViews the button is GONE,
 * and it appears only once setButtonVisible(true) is called.
 */
package com.obrotia.android.app.fragment.button;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.BaseFragment;

public class ListDetailsRaisedButtonFragment extends BaseFragment implements View.OnClickListener {
    private View buttonContainer;
    private TextView titleText;
    private TextView subtitleText;
    private View button;
    private View.OnClickListener clickListener;

    @Override
    public int getLayoutId() {
        return R.layout.widget_ripple_raised_button;
    }

    @Override
    public void setupViews() {
        buttonContainer = findView(R.id.button_container);
        titleText = (TextView) findView(android.R.id.text1);
        subtitleText = (TextView) findView(android.R.id.text2);
        button = findView(android.R.id.button1);
        button.setOnClickListener(this);

        // Hidden by default, so it takes no space until a caller shows it.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
     */
    public void setButtonVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * These getters return null until setupViews has run.
     */
    public View getButtonContainer() {
        return buttonContainer;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
