/*
 * Lets the user report a problem with a page. start packs the page's id, thumbnail, description,
 * host and first interest into extras, and onCreate shows them with the build version and wires
 * five buttons. Three buttons call reportThumbDown directly with an action code and close the
 * screen on success. The other two open follow-up screens for a result, and this screen closes as
 * soon as either returns.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Locale;

public class ReportAnIssueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, holding the application context from the last start() call. Follow-up intents are
     * built from the activity itself.
     */
    private static Context appContext;
    private String urlId;
    private String url;
    private String interest;

    /**
     * A null model does nothing. The description falls back to the full URL when the title is
     * empty, and the key_url extra holds the host rather than the full URL.
     */
    public static void start(Context context, UrlModel urlModel) {
        if (urlModel == null) {
            return;
        }

        appContext = context.getApplicationContext();
        final String urlId = urlModel.urlId;
        final String thumbUrl = urlModel.pictureSmall;
        final String domain = urlModel.getHost();
        final String title = urlModel.title;
        final String description = TextUtils.isEmpty(title) ? urlModel.url : title;

        final Intent intent = new Intent(context, ReportAnIssueActivity.class);
        intent.putExtra("key_url_id", urlId);
        intent.putExtra("key_preload_thum_url", thumbUrl);
        intent.putExtra("key_description", description);
        intent.putExtra("key_url", domain);
        intent.putExtra("key_interest", urlModel.getFirstInterestName());

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // With no extras there is nothing to show, so the screen closes at once.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        final Bundle bundle = intent.getExtras();
        url = bundle.getString("key_url");
        urlId = bundle.getString("key_url_id");
        interest = bundle.getString("key_interest");

        final String preloadThumbUrl = bundle.getString("key_preload_thum_url");
        final String description = bundle.getString("key_description");

        String buildInfo = "build: unknown";
        try {
            final PackageInfo packageInfoWithoutRequest = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The build line is the version name followed by the version code; if the package
            // lookup fails it stays "build: unknown".
            buildInfo = "build: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " "
                    + packageInfoWithoutRequest.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        ((TextView) findViewById(R.id.description_text)).setText(description);
        ((TextView) findViewById(R.id.url_text)).setText(url);
        ((TextView) findViewById(R.id.build_information)).setText(buildInfo);

        Resources res = getResources();
        // The miscategorized label is filled with the page's interest, and the wrong-language
        // label with the display language of the device's default locale.
        String pageMiscatString = String.format(res.getString(R.string.page_miscategorized), interest);
        String wrongLangugeString = String.format(res.getString(R.string.wrong_language), Locale.getDefault()
                .getDisplayLanguage());

        ((Button) findViewById(R.id.btn_page_miscat)).setText(pageMiscatString);
        ((Button) findViewById(R.id.btn_page_wronglanguage)).setText(wrongLangugeString);

        ImageViewRemote photo = (ImageViewRemote) findViewById(R.id.logo_image_view);
        // The default image shows while the thumbnail loads.
        photo.showDefaultImage();
        photo.loadImage(preloadThumbUrl);

        findViewById(R.id.btn_spam).setOnClickListener(this);
        findViewById(R.id.btn_already_seen).setOnClickListener(this);
        findViewById(R.id.btn_page_doesnt_load).setOnClickListener(this);
        findViewById(R.id.btn_page_miscat).setOnClickListener(this);
        findViewById(R.id.btn_page_wronglanguage).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_spam:
                // Each action code goes to reportThumbDown, and the same code picks the success
                // toast in reportIssue.
                reportIssue(urlId, url, -5);
                break;
            case R.id.btn_already_seen:
                reportIssue(urlId, url, -3);
                break;
            case R.id.btn_page_doesnt_load:
                reportIssue(urlId, url, -6);
                break;
            case R.id.btn_page_miscat: {
                final Intent intent = new Intent(this, ReportPageMiscategorizationActivity.class);
                intent.putExtra("key_url_id", urlId);
                intent.putExtra("key_interest", interest);
                // Request codes 1 and 2 are the ones onActivityResult matches to close this
                // screen.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.btn_page_wronglanguage: {
                final Intent intent = new Intent(this, ReportWrongLanguageActivity.class);
                intent.putExtra("key_url_id", urlId);
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    public void reportIssue(String urlId, String url, final int action) {
        showProgress(false);

        Registry.apiClient.reportThumbDown(new SuRequestObserverResultAndroid<UrlModel>() {
            @Override
            public void onSuccess(ApiRequest request, UrlModel jsonStumbleResponse) {
                // Codes -5, -3 and -6 each get their own toast; any other code gets the generic
                // feedback toast. Success then closes the screen.
                switch (action) {
                    case -5:
                        ToastUtil.showToastResource(R.string.notification_report_as_spam_success);
                        break;
                    case -3:
                        ToastUtil.showToastResource(R.string.notification_seen_page_already_success);
                        break;
                    case -6:
                        ToastUtil.showToastResource(R.string.notification_page_does_not_load_success);
                        break;
                    default:
                        ToastUtil.showToastResource(R.string.your_feedback_was_sent);
                        break;
                }
                finish();
            }

            @Override
            public void onFailure(ApiRequest request, UrlModel jsonStumbleResponse) {
                // On failure the screen stays open with progress hidden, so the user can choose
                // again.
                hideProgress();
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
            }
        }, urlId, url, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Either follow-up screen returning closes this one too, whatever its result code; other
        // request codes go to super.
        switch (requestCode) {
            case 1:
            case 2:
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_an_issue;
    }
}
