/*
 * Sets up the shared raised-button layout as a retry button and passes its clicks on to a listener
 * supplied by the host. setupViews labels and styles the views once, and onClick forwards each
 * click only if a listener has been set.
 */
package com.obrotia.android.app.fragment.button;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;

public class DailyDigestRetryButtonFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DailyDigestRetryButtonFragment";

    private View buttonContainer;
    private View button;
    private View.OnClickListener clickListener;

    @Override
    public int getLayoutId() {
        return R.layout.widget_ripple_raised_button;
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(false, TAG, "onPostViewCreated");
        TextView textView1 = (TextView) findView(android.R.id.text1);
        // text1 shows the retry label in capitals; on Lollipop and later the container also gets a
        // dark background and white text.
        textView1.setAllCaps(true);
        textView1.setText(getString(R.string.try_again));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buttonContainer = findView(R.id.button_container);
            buttonContainer.setBackgroundResource(R.color.stumble_blue_dark);
            textView1.setTextColor(getResources().getColor(android.R.color.white));
        }

        TextView textView2 = (TextView) findView(android.R.id.text2);
        // INVISIBLE rather than GONE, so the second line keeps its space in the layout.
        textView2.setVisibility(View.INVISIBLE);

        button = findView(android.R.id.button1);
        button.setOnClickListener(this);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        SuLog.infoIf(false, TAG, "onClick");
        // With no listener, clicks are ignored; setClickListener works whether it is called before
        // or after setupViews.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
