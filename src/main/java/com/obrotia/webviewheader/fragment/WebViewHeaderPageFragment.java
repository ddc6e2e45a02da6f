package com.obrotia.webviewheader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrotia.webviewheader.R;
import com.obrotia.webviewheader.delegate.WebViewHeaderChromeClient;
import com.obrotia.webviewheader.delegate.WebViewHeaderClient;
import com.obrotia.webviewheader.widget.WebViewHeaderCore;

/**
 * One page of the sample pager: the page's address in a header above a WebViewHeaderCore, with the
 * load progress between them.
 */
public class WebViewHeaderPageFragment extends Fragment {

    private static final String KEY_URL = "url";

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_URL);
        }
        View root = inflater.inflate(R.layout.fragment_webview_header_page, container, false);
        ((TextView) root.findViewById(R.id.webview_header_title)).setText(url);
        final ProgressBar progress = (ProgressBar) root.findViewById(R.id.webview_header_progress);
        WebViewHeaderCore webView = (WebViewHeaderCore) root.findViewById(R.id.webview_header_web);
        webView.setWebViewClient(new WebViewHeaderClient());
        WebViewHeaderChromeClient chromeClient = new WebViewHeaderChromeClient();
        chromeClient.setProgressListener(new WebViewHeaderChromeClient.ProgressListener() {
            @Override
            public void onProgress(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
    }
}
