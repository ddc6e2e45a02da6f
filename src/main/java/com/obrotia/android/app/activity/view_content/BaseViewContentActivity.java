/*
 * Shows one page in a web view. onCreate reads the view source and takes the page out of the app
 * cache, then wires the web view and its optional progress bar. It then either shows the page at
 * once when it has a link, or fetches it by address through the API and shows it on success.
 * Showing a page sets the toolbar title, loads the web view and reports the page as seen. The web
 * view is resumed and paused along with the activity, and the back button walks its history before
 * closing the activity.
 */
package com.obrotia.android.app.activity.view_content;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.android.app.view.widget.webview.SuStumbleWebView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.UrlModel;

/**
 * Shows one page in a web view. The page is handed over in the app cache under URL_CACHE_KEY
 * (taken out when read); the intent may name where the view came from under KEY_VIEW_SOURCE,
 * which is sent with the seen report.
 */
public abstract class BaseViewContentActivity extends BaseActivity {
    private static final String TAG = BaseViewContentActivity.class.getSimpleName();

    public static final String KEY_VIEW_SOURCE = BaseViewContentActivity.class.getCanonicalName() + ".KEY_VIEW_SOURCE";
    public static final String URL_CACHE_KEY = BaseViewContentActivity.class.getCanonicalName() + ".URL_CACHE_KEY";

    protected ModelUrl modelUrl;
    protected SuStumbleWebView webView;
    protected String viewSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewSource = getIntent().getStringExtra(KEY_VIEW_SOURCE);
        // urlModel may be null when nothing was cached. The else branch checks for that before
        // reading its url.
        UrlModel urlModel = (UrlModel) SUApp.getInstance().putCacheValue(URL_CACHE_KEY, null);
        modelUrl = new ModelUrl(urlModel);

        webView = (SuStumbleWebView) findViewById(R.id.stumble_web_view);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.stumble_web_view_progressbar);
        // The layout may lack a progress bar, in which case the web view gets none.
        if (progressBar != null) {
            webView.setProgressBar(progressBar);
        }

        // With neither a link nor a url, nothing is loaded and the web view stays empty.
        if (modelUrl.hasLink()) {
            showContent(urlModel);
        } else if (urlModel != null && !TextUtils.isEmpty(urlModel.url)) {
            // Only the address is known: look the page up first.
            requestWebContent(urlModel.url);
        }
    }

    private void showContent(UrlModel urlModel) {
        // The title is read from modelUrl, not from the argument, so modelUrl must already
        // describe urlModel before this call.
        setToolbarTitle(modelUrl.getDisplayTitle());
        webView.loadSuUrl(urlModel);
        sendViewReport();
    }

    /**
     * Looks the page up by address or id, then shows it.
     */
    protected void requestWebContent(String link) {
        SuLog.infoIf(false, TAG, "requestWebContent: " + link);
        // The progress indicator stays up until one of the two callbacks hides it.
        showProgress(false);
        Registry.apiClient.getUrlWithExtras(new SuRequestObserverResultAndroid<UrlModel>(this) {
            @Override
            public void onSuccess(ApiRequest request, UrlModel result) {
                hideProgress();
                // modelUrl is replaced before showContent, because both the title and
                // sendViewReport read this field.
                modelUrl = new ModelUrl(result);
                showContent(result);
            }

            @Override
            public void onFailure(ApiRequest request, UrlModel result) {
                hideProgress();
                // On failure only an error toast is shown; the activity stays open with no page
                // loaded.
                ToastUtil.showRequestError(request);
            }
        }, link);
    }

    /**
     * Reports the shown page as seen, with the view source.
     */
    protected void sendViewReport() {
        // Without a link nothing is reported.
        if (!modelUrl.hasLink()) {
            return;
        }
        // The report always uses the default stumble mode, however the page was reached.
        // viewSource is null when the intent had no KEY_VIEW_SOURCE.
        Registry.apiClient.reportSeenUrls(new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess result) {
                SuLog.infoIf(false, TAG, "*** view reported: " + request.isCompleted());
            }
        }, new String[]{modelUrl.getLink()}, StumbleModeUtil.createDefault(), viewSource);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before super.onPause, the reverse of onResume, which resumes it
        // after super.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void handleBackPress() {
        // Back steps through the page's own history first.
        if (webView != null && webView.handleBackPress()) {
            // A true result from the web view means it took the press, so the activity is not
            // closed.
            return;
        }
        super.handleBackPress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_content;
    }
}
