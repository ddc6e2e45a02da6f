/*
 * Concrete stumble fragment that gives the base fragment's paging logic the layout's
 * SuStumbleWebView as its page view, wired with a progress bar and a context menu listener.
 */
package com.obrotia.android.app.stumble;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obrotia.android.app.R;
import com.obrotia.android.app.contextmenu.StumbleContextMenuListener;
import com.obrotia.android.app.view.widget.webview.SuStumbleWebView;

/**
 * Displays and controls a single stumble.
 */
public class StumbleFragment
  extends BaseStumbleFragment
{
    private final static String TAG = StumbleFragment.class.getSimpleName();

    private SuStumbleWebView webView;

    @Override
    public void initWebView()
    {
        webView = (SuStumbleWebView) findView(R.id.stumble_page);
        webView.setProgressBar((ProgressBar) findView(R.id.stumble_progress));

        webView.setOnCreateContextMenuListener(new StumbleContextMenuListener(getActivity()));

    }

    @Override
    public void onStumbleReady()
    {
        // Needs onAttach to have run first, since stumbleListener supplies the header view and
        // content container that the web view attaches to; the load callback receives this
        // fragment.
        webView.attachViews(stumbleListener.getHeaderView(), (ViewGroup) stumbleListener.getContentContainer(),
          new StumbleLoadCallback(this));
    }

    @Override
    protected void attachWebView()
    {
        // touchController already exists here, because the base init runs initTouchController
        // before attachWebView.
        touchController.setWebView(webView);
    }


    @Override
    public SuStumbleWebView getWebView()
    {
        return webView;
    }
}
