/*
 * Lets the user report that a page is in a different language. The spinner lists an "unknown"
 * label, then each distinct display language of the device's available locales, with the device's
 * default language preselected. On submit, the selected display name is mapped back to a language
 * code and sent with the page id. Success shows a toast, returns RESULT_OK and finishes; failure
 * hides the progress and shows an error toast.
 */
package com.obrotia.android.app.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ReportWrongLanguageActivity extends BaseActivity
        implements  View.OnClickListener {

    private static final String TAG = ReportWrongLanguageActivity.class.getSimpleName();

    private String urlId;
    private Spinner languageSpinner;
    private ArrayAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        urlId = b.getString("key_url_id");
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reportwronglanguage;
    }

    private void initViews() {
        languageSpinner = (Spinner) findViewById(R.id.wronglanguage_alt_language);
        adapter = new ArrayAdapter<String> (this, R.layout.spinner_miscat_item, loadLanguages());
        // Display names are rendered in the default locale's language, so an English device finds
        // "English" here. No match returns -1, and the "unknown" entry stays selected.
        Integer selectedPos = adapter.getPosition(Locale.getDefault().getDisplayLanguage());
        languageSpinner.setAdapter(adapter);
        if (selectedPos > -1) {
            languageSpinner.setSelection(selectedPos);
        }
        findViewById(R.id.wronglanuage_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The "unknown" label matches no locale's display language, so getLanguageCode returns ""
        // and an empty code is sent.
        String language = getLanguageCode((String) languageSpinner.getSelectedItem());
        // Only the failure callback hides this progress, since success finishes the activity.
        this.showProgress(false);
        Registry.apiClient.reportWrongLanguage(new SuRequestObserverResultAndroid() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel dataModel) {
                onFeedbackSent(request, (SuDataModelSuccess) dataModel);
            }
            @Override
            public void onFailure(ApiRequest request, SuDataModel dataModel) {
                onFeedbackFailed(request, (SuDataModelSuccess) dataModel);
            }
            public void onFeedbackSent(ApiRequest request, SuDataModelSuccess dataModel) {
                ToastUtil.showToastResource(R.string.your_feedback_was_sent);
                setResult(RESULT_OK, null);
                finish();
            }
            public void onFeedbackFailed(ApiRequest request, SuDataModelSuccess dataModel) {
                hideProgress();
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
            }
        }, urlId, language);

    }

    /**
     * Several locales share one display language; en_US and en_GB both show "English". The HashSet
     * drops these repeats, while the list keeps first-seen order after the leading "unknown"
     * label.
     */
    private List<String> loadLanguages() {
        Resources r = getResources();

        List<String> languages = new ArrayList<String>();
        Set<String> languageSet = new HashSet<String>();
        languages.add(r.getString(R.string.miscategorized_category_unknown));

        for (Locale l : Locale.getAvailableLocales()) {
            String language = l.getDisplayLanguage();
            if (!languageSet.contains(language)) {
                languages.add(language);
                languageSet.add(language);
            }
        }

        return languages;
    }

    /**
     * Scans the available locales in order and returns the ISO code of the first one whose display
     * language equals the given name. On an English device, "English" gives "en"; with no match
     * the result is "".
     */
    private String getLanguageCode(String language) {
        for (Locale l : Locale.getAvailableLocales()) {
            if (language.equals(l.getDisplayLanguage())) {
                return l.getLanguage();
            }
        }
        return "";
    }
}
