/*
 * Form for submitting a web page: a url, a description and a safe flag are sent through the API
 * client. The host activity must implement StringCallback. Its onPrimaryChanged gets a url when
 * one is set at setup or when the url field loses focus holding a valid url. Its
 * onSecondaryChanged gets the url after a completed submission. The submit button's click listener
 * is removed on each tap and put back on invalid input, on a failed request or in onResumeRefresh,
 * so only one request is in flight at a time.
 */
package com.obrotia.android.app.fragment.submit;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.StringCallback;
import com.obrotia.android.app.model.ModelSubmitPageData;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UrlUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDiscoveryInfo;

import java.util.Locale;

public class SubmitPageFragment extends BaseFragment implements View.OnClickListener {

    private ImageViewRemote thumbnail;
    private TextView titleView;

    private TextView urlError;
    private EditText descriptionInput;
    private EditText urlInput;
    private CheckBox safeCheckBox;
    private View cancelButton;
    private View submitButton;

    /**
     * Holds the url to submit, with the http prefix added. setUrl, showPageData and every edit of
     * the url field write it, and submit() rebuilds it from the field only when it is null.
     */
    private String url;
    /**
     * Goes false only after a completed submission (read through isEnabled) and back to true in
     * onResumeRefresh.
     */
    private boolean enabled = true;

    /**
     * Starts as NO_OP and returns to it in onDetach, so callback calls made outside attachment do
     * nothing instead of hitting null.
     */
    private StringCallback callback = StringCallback.NO_OP;
    private TextWatcher urlTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            // url is overwritten on every edit, even with invalid text, with the http prefix added.
            // submit() validates it again.
            url = UrlUtil.addHttpPrefix(urlInput.getText().toString().trim());

            // Validity is checked on the trimmed raw text, not on the prefixed url stored above.
            boolean validUrl = UrlUtil.isValidWebUrl(s.toString().trim());
            if (validUrl) {
                if (urlError.getVisibility() == View.VISIBLE) {
                    urlError.setVisibility(View.GONE);
                }
            } else {
                resetThumbnail();
                // The error is shown only for non-empty text; clearing the field does not show it.
                if (s.toString().length() > 0)
                    urlError.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private View.OnFocusChangeListener urlFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Show extracted url once the user leaves a valid url
            if (!hasFocus && UrlUtil.isValidWebUrl(urlInput.getText().toString().trim()))
                callback.onPrimaryChanged(UrlUtil.addHttpPrefix(urlInput.getText().toString().trim()));
            else {
                // Move the cursor to the end so the user can correct the URL
                urlInput.setSelection(urlInput.getText().length());
            }
        }
    };

    private View.OnTouchListener urlTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right drawable, in the order left, top,
            // right, bottom.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Check in here if touch on X button

                if (event.getRawX() >= (urlInput.getRight()
                        - urlInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    urlInput.setText("");
                    // Returning true consumes the press, so the EditText's own touch handling does
                    // not run for it.
                    return true;
                }
            }
            // Any other touch goes on to the normal EditText handling.
            return false;
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (StringCallback) activity;
        } catch (final Exception e) {
            // The cast fails for a host that does not implement StringCallback, and the failure is
            // rethrown as a ClassCastException that names the activity.
            throw new ClassCastException(activity.toString() + " must implement SubmitPageInterface");
        }
    }

    @Override
    public void setupViews() {
        thumbnail = (ImageViewRemote) findView(R.id.submit_page_thumbnail);
        titleView = (TextView) findView(R.id.submit_page_title);
        safeCheckBox = (CheckBox) findView(R.id.submit_checkbox_safe);
        descriptionInput = (EditText) findView(R.id.submit_page_description);
        urlInput = (EditText) findView(R.id.in_app_submit_url);

        urlInput.addTextChangedListener(urlTextWatcher);
        // Enable tap 'X' to clear text
        urlInput.setOnTouchListener(urlTouchListener);

        // If user edit then tap 'Done', the final url should apply, not initial one
        urlInput.setOnFocusChangeListener(urlFocusListener);

        // urlError is found before the url is put in the field below, because that setText fires
        // the text watcher, which uses it.
        urlError = (TextView) findView(R.id.in_app_submit_url_error);

        // setText fires the watcher, which rewrites the url field with the http prefix, so the
        // host receives the prefixed form. Focus then moves to the description, since the url is
        // already filled.
        if (url != null) {
            urlInput.setText(url);
            callback.onPrimaryChanged(url);
            descriptionInput.requestFocus();
        }
        cancelButton = findView(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        submitButton = findView(R.id.button_submit);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onResumeRefresh() {
        // Puts back the submit listener that onClick removes, so the form can be submitted again
        // after returning to the screen.
        enabled = true;
        submitButton.setOnClickListener(this);

    }
    @Override
    public void onDetach() {
        super.onDetach();

        callback = StringCallback.NO_OP;
    }

    /**
     * Needs the views bound. It replaces url with data.url even when that is null, in which case
     * submit() falls back to the field text.
     */
    public void showPageData(ModelSubmitPageData data) {
        if (data != null) {
            url = data.url;

            if (data.title != null) {
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                }
                titleView.setText(data.title);
            }
            if (data.image != null) {
                thumbnail.setImageBitmap(data.image);
            }
        }
    }

    private String getDescription() {
        return descriptionInput.getText().toString();
    }

    private boolean isSafe() {
        return safeCheckBox.isChecked();
    }

    private String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private void resetThumbnail() {
        thumbnail.setImageResource(R.drawable.ic_placeholder);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        // Each button first removes the submit listener, so further taps on submit are ignored
        // until it is restored.
        switch (view.getId()) {
            case R.id.button_cancel:
                submitButton.setOnClickListener(null);
                activity.finish();
                break;
            case R.id.button_submit:
                submitButton.setOnClickListener(null);
                submit();
                break;
        }
    }

    private void submit() {
        // Happens only when url was cleared, for example by showPageData with a null data.url,
        // because the text watcher sets it on every edit.
        if (url == null) {
            url = UrlUtil.addHttpPrefix(urlInput.getText().toString().trim());
        }

        // Invalid input shows a toast, restores the submit listener and sends no request.
        if (!UrlUtil.isValidWebUrl(url)) {
            ToastUtil.showLongToastResource(R.string.add_page_invalid_url_error);
            submitButton.setOnClickListener(this);
            return;
        }

        showProgress(false);
        Registry.apiClient.submitUrl(new SuRequestObserverAndroid<SuDiscoveryInfo>(this) {
            @Override
            public void onResult(ApiRequest apiRequest, SuDiscoveryInfo suDiscoveryInfo) {
                // Only a completed request counts. The listener is then not restored, so submit
                // stays inactive until onResumeRefresh.
                if (apiRequest.isCompleted()) {
                    enabled = false;
                    callback.onSecondaryChanged(url);
                } else {
                    ToastUtil.showLongToastResource(R.string.add_page_submit_error);
                    // Allow submit again
                    submitButton.setOnClickListener(SubmitPageFragment.this);
                }
                // The progress indicator is hidden on both success and failure.
                hideProgress();
            }
        }, url, isSafe(), null, getDescription(), getLanguage());
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_submit_page;
    }
}
