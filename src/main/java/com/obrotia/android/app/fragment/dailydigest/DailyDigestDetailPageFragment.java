/*
 * One digest page: loads the content for a single url id into a web view and offers add-to-list
 * and share menu actions for it. newInstance stores the id in the fragment arguments, and onCreate
 * reads it back. setupViews wires the web view and then asks the API for the url model. When that
 * request completes, the model is kept in urlModel and loaded into the web view. The menu actions
 * act only once that model has a link. isCustomTitle lets the web view handle a back press first.
 */
package com.obrotia.android.app.fragment.dailydigest;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.cocosw.bottomsheet.BottomSheet;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.contextmenu.WebContextMenuListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.fragment.OptionsMenuFragment;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.share.ShareUtility;
import com.obrotia.android.app.view.widget.webview.SuStumbleWebView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.UrlModel;

public class DailyDigestDetailPageFragment extends OptionsMenuFragment {
    private static final String TAG = DailyDigestDetailPageFragment.class.getSimpleName();
    /**
     * Prefixed with the canonical class name so the key cannot clash with other argument keys.
     */
    private static final String URL_ID_KEY = DailyDigestDetailPageFragment.class.getCanonicalName() + ".KEY_URLID";

    private SuStumbleWebView webView;
    private String urlId;

    /**
     * Starts as an empty model, so onOptionsItemSelected can call hasLink on it before the request
     * returns.
     */
    private ModelUrl urlModel = new ModelUrl();
    private BottomSheet bottomSheet;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily_digest_detail_page;
    }

    /**
     * The id travels in the arguments Bundle, so it is still there when the framework re-creates
     * the fragment.
     */
    public static DailyDigestDetailPageFragment newInstance(String urlId) {
        DailyDigestDetailPageFragment fragment = new DailyDigestDetailPageFragment();

        Bundle bundle = new Bundle();
        bundle.putString(URL_ID_KEY, urlId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments urlId stays null, and that null is what requestWebContent sends to the
        // API.
        if (arguments != null) {
            urlId = arguments.getString(URL_ID_KEY);
        }

        SuLog.infoIf(false, TAG, "*** mUrlId: " + urlId);
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(false, TAG, "onPostViewCreated");

        // setupWebContent has to run first because the request callback loads into webView.
        setupWebContent();
        requestWebContent();
    }

    protected void setupWebContent() {
        SuLog.infoIf(false, TAG, "setupWebContent");

        webView = (SuStumbleWebView) findView(R.id.stumble_web_view);

        webView.setProgressBar((ProgressBar)findView(R.id.stumble_web_view_progressbar));

        webView.setOnCreateContextMenuListener(new WebContextMenuListener(activity));
    }

    private void requestWebContent() {
        SuLog.infoIf(false, TAG, "requestWebContent: " + urlId);

        Registry.apiClient.getUrl(
                new SuRequestObserverAndroid<UrlModel>(this) {
                    @Override
                    public void onResult(ApiRequest request, UrlModel urlModel) {
                        // A result whose request did not complete is ignored, leaving the page
                        // blank and urlModel empty.
                        if (request.isCompleted()) {
                            // Wrapped in ModelUrl so the menu handlers can check hasLink and get
                            // the UrlModel back through getItem.
                            DailyDigestDetailPageFragment.this.urlModel = new ModelUrl(urlModel);
                            webView.loadSuUrl(urlModel);
                        }
                    }
                }, urlId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        SuLog.infoIf(false, TAG, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public boolean isCustomTitle() {
        SuLog.infoIf(false, TAG, "onBackKeyPressed");

        // If the web view consumes the back press, that returns true at once and the base class is
        // not consulted.
        if (webView.handleBackPress()) {
            return true;
        }

        return super.isCustomTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the add and share items before the base class builds its part of the menu.
        inflater.inflate(R.menu.menu_daily_digest_details, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SuLog.infoIf(false, TAG, "onOptionsItemSelected");

        // Until a linked model has loaded, both menu items do nothing.
        if (urlModel.hasLink()) {
            UrlModel model = urlModel.getItem();

            if (model != null) {
                switch (item.getItemId()) {
                    case R.id.menu_daily_digest_add:
                        AddToListDialog.show(activity, model,
                                AddToListDialog.AddToListSource.DAILY_DIGEST_VIEW);
                        break;
                    case R.id.menu_daily_digest_share:
                        ShareUtility.shareNatively(model, getActivity());
                        break;
                }
            }
        }

        // Returns false even after handling an item, so menu processing carries on.
        return false;
    }
}
