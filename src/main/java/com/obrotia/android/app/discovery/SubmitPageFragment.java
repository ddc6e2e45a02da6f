/*
 * Collects a page URL, an optional comment and an add-to-list choice, and submits them through the
 * API. The hosting activity must implement SubmitPageCallbacks. bindViews fills in a preset URL
 * and reports it through onUrlChanged, and applyPageData later sets the title and thumbnail.
 * Confirm validates the URL and calls submitUrl with a callback holding this fragment, and cancel
 * finishes the activity; both log in-app or external metrics.
 */
package com.obrotia.android.app.discovery;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.SubmitPageCallbacks;
import com.obrotia.android.app.util.UrlUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.app.view.widget.RippleButton;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;
import com.obrotia.metricreport.metrics.ContentMetrics;
import com.obrotia.metricreport.metrics.SubmitMetrics;

import java.util.Locale;

public class SubmitPageFragment extends BaseFragment implements View.OnClickListener {

    EditText urlInput;
    TextView hintText;
    private ImageViewRemote thumbnail;
    private TextView titleView;
    private EditText commentInput;
    private CheckBox addToListCheckBox;
    private RippleButton confirmButton;
    private RippleButton cancelButton;

    String pageUrl;
    /**
     * The NO_OP default lets listener calls run before onAttach without null checks.
     */
    SubmitPageCallbacks listener = SubmitPageCallbacks.NO_OP;
    /**
     * Reset to true on every onResume; the activity reads it to decide which fragment gets page
     * data.
     */
    boolean canSubmit = true;

    private boolean submitFromApp;

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setSubmitFromApp(boolean submitFromApp) {
        this.submitFromApp = submitFromApp;
    }

    @Override
    public int getLayoutId() {
        return 2130903153;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any cast failure is rethrown as ClassCastException naming the activity.
            listener = (SubmitPageCallbacks) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement SubmitPageInterface");
        }
    }

    @Override
    public void onLayoutInflated() {
        bindViews(rootView);
    }

    private void bindViews(View view) {
        thumbnail = (ImageViewRemote) view.findViewById(R.id.discovery_thumbnail_image);
        titleView = (TextView) view.findViewById(R.id.title_label);
        addToListCheckBox = (CheckBox) view.findViewById(R.id.checkbox_add_to_list);

        confirmButton = (RippleButton) view.findViewById(R.id.confirm_button);
        cancelButton = (RippleButton) view.findViewById(R.id.cancel_button);
        commentInput = (EditText) view.findViewById(R.id.comment_input);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        urlInput = (EditText) view.findViewById(R.id.url_label);
        urlInput.addTextChangedListener(textWatcher);
        urlInput.setOnTouchListener(touchListener);
        urlInput.setOnFocusChangeListener(focusListener);
        hintText = (TextView) view.findViewById(R.id.hint_text);

        // A preset URL fills the field, starts the thumbnail load through the activity, and moves
        // focus to the comment box.
        if (pageUrl != null) {
            urlInput.setText(pageUrl);
            listener.onUrlChanged(pageUrl);
            commentInput.requestFocus();
        }
    }

    public void applyPageData(SubmitPageData data) {
        if (data != null) {
            // Replaces pageUrl with the data's URL, so submitPage uses it and does not read the
            // input field.
            pageUrl = data.url;
            if (data.title != null) {
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                }
                titleView.setText(data.title);
            }

            if (data.thumbnail != null) {
                thumbnail.setImageBitmap(data.thumbnail);
            }
        }
    }

    final void resetThumbnail() {
        // Shows the placeholder image and hides the title until applyPageData makes it visible
        // again.
        thumbnail.setImageResource(2130837751);
        titleView.setVisibility(View.GONE);
    }


    // OnClickListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.confirm_button:
                // Metrics are logged after submitPage returns, including when validation fails and
                // nothing is sent.
                submitPage();
                if(submitFromApp){
                    ContentMetrics.logSubmit(isAddToListChecked(), !getCommentText().isEmpty());
                }
                else{
                	SubmitMetrics.logSubmit(isAddToListChecked(), !getCommentText().isEmpty());
                }
                break;

            case R.id.cancel_button:
                closeActivity();
                if(submitFromApp){
                	AddToListMetric.log(MetricEvent.CANCEL_SUBMIT_CONTENT);
                }
                else{
                    AddToListMetric.log(MetricEvent.TAP_CANCEL_SUBMIT_CONTENT);
                }
                break;
        }
    }

    // Object Getters

    private String getCommentText() {
        return commentInput.getText().toString();
    }

    private boolean isAddToListChecked() {
        return addToListCheckBox.isChecked();
    }

    private String getLanguageCode() {
        // The default locale's ISO language code, for example "en".
        return Locale.getDefault().getLanguage();
    }

    // Actions

    private void submitPage() {
        // The field is read only when no URL was preset or applied; it is trimmed and then
        // normalized.
        if (pageUrl == null) {
            pageUrl = UrlUtil.normalizeUrl(urlInput.getText().toString().trim());
        }

        // ensure URL to be correct
        if (!UrlUtil.isValidUrl(pageUrl)) {
            showError(getString(2131623977));
            return;
        }

        showProgressDialog(false);
        // The third argument is always null here; the comment may be an empty string.
        Registry.api.submitUrl(new SubmitCallback(this), pageUrl, isAddToListChecked(), null
                , getCommentText(), getLanguageCode());
    }

    private void closeActivity() {
        getActivity().finish();
    }

    public boolean canSubmit() {
        return canSubmit;
    }

    @Override
    public void onResume() {
    	super.onResume();
        canSubmit = true;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The listeners are created at field initialization and hold this fragment; bindViews attaches
     * them to the URL input.
     */
    private TextWatcher textWatcher = new UrlTextWatcher(this);

    View.OnFocusChangeListener focusListener = new UrlFocusListener(this);

    View.OnTouchListener touchListener = new UrlTouchListener(this);

}
