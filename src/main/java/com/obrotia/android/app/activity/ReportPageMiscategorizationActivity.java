/*
 * Lets the user report that a page belongs to a different category. It reads the page id and the
 * current interest from the launching intent. It fills a spinner with an "unknown" label followed
 * by category names, and preselects the current interest when it is in that list. On submit, the
 * chosen name becomes a category id, a progress indicator appears, and the report goes to the API
 * client together with the free-text details. Success shows a toast, returns RESULT_OK and closes
 * the screen; failure hides the progress and keeps the form open for another try.
 */
package com.obrotia.android.app.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.InterestUtil;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

import java.util.ArrayList;
import java.util.List;

public class ReportPageMiscategorizationActivity extends BaseActivity
        implements View.OnClickListener {

    private static final String TAG = ReportPageMiscategorizationActivity.class.getSimpleName();

    /**
     * Page identifier from the "key_url_id" extra; it is sent back unchanged with the report.
     */
    private String urlId;
    /**
     * Name of the page's current interest from "key_interest"; it is used only to preselect the
     * spinner.
     */
    private String interest;

    private Spinner topicSpinner;
    private EditText detailsField;

    private ArrayAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must start this activity with an extras bundle, because both keys are read from
        // it before the views are built.
        Bundle b = getIntent().getExtras();
        urlId = b.getString("key_url_id");
        interest = b.getString("key_interest");
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reportpagemiscategorization;
    }

    private void initViews() {

        topicSpinner = (Spinner) findViewById(R.id.miscategorized_alt_topic);
        adapter = new ArrayAdapter<String> (this, R.layout.spinner_miscat_item, loadCategories());
        // ArrayAdapter.getPosition gives -1 when the interest is not among the loaded names. The
        // check below then leaves the default first entry, the "unknown" label, selected.
        Integer selectedPos = adapter.getPosition(interest);
        topicSpinner.setAdapter(adapter);

        if (selectedPos > -1) {
            topicSpinner.setSelection(selectedPos);
        }

        detailsField = (EditText) findViewById(R.id.miscategorization_details_field);

        findViewById(R.id.miscategorization_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Resources r = getResources();
        String topic = (String) topicSpinner.getSelectedItem();
        String details = detailsField.getText().toString();
        Integer categoryId;

        // The "unknown" entry is recognised by its localized label, so it maps to category id 0
        // instead of being looked up by name.
        if (topic.equals(r.getString(R.string.miscategorized_category_unknown))) {
            categoryId = 0;
        }
        else {
            // Other names are resolved through InterestUtil, which is the same source
            // loadCategories took the spinner names from.
            categoryId = InterestUtil.getInstance().getCategoryId(topic);
        }

        // Only the failure callback hides this progress; the success path finishes the activity
        // instead.
        this.showProgress(false);
        // The category id travels as a string, so choosing "unknown" sends "0".
        Registry.apiClient.reportMisclassified(new SuRequestObserverResultAndroid() {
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
        }, urlId, categoryId.toString(), details);
    }

    /**
     * Builds the spinner entries with the localized "unknown" label at position 0, followed by one
     * of three name sets in the order returned. Grouped interests take all category names,
     * restricted interests take only the visible ones, and otherwise the "other" names are used.
     */
    private List<String> loadCategories() {

        Resources r = getResources();
        List<String> categories = new ArrayList<String>();


        categories.add(r.getString(R.string.miscategorized_category_unknown));

        String[] categoryNames;
        if (InterestUtil.hasGroupedInterest()) {
            categoryNames = InterestUtil.getInstance().getCategoryNames();
        }

        else if (InterestUtil.hasRestrictedInterest()) {
            categoryNames = InterestUtil.getInstance().getVisibleCategoryNames();
        }
        else {
            categoryNames = InterestUtil.getInstance().getOtherCategoryNames();
        }

        for (String c : categoryNames) {
            categories.add(c);
        }

        return categories;
    }
}
