/*
 * Lets the user ask the server to send a password reset for an email or username, with the given
 * email prefilled. The send button logs an event and a metric, then requestPasswordReset checks
 * the field and calls the API. A completed request dismisses the dialog and shows a confirmation
 * toast; any other result shows an error toast and leaves the dialog open. Metrics are also sent
 * on construction and on cancel.
 */
package com.obrotia.android.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.android.app.view.widget.button.RippleFlatButton;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class ResetPasswordDialog extends RequestTrackingDialog implements View.OnFocusChangeListener {
    private static final String TAG = "g";

    private EditText emailField;
    private RippleFlatButton cancelButton, sendButton;
    private String email;


    public ResetPasswordDialog(Context context, String email) {
        super(context, R.style.DialogNoTitle);

        setTitle(R.string.reset_password_title);
        setContentView(R.layout.dialog_reset_password);
        this.email = email;
        initialize();

        // Sent on every construction, before show is called.
        SuMetricEnum.send(MetricAction.LOG_IN_FORGOT_PASSWORD_RESET_EMAIL);
    }

    private void initialize() {
        emailField = (EditText) findViewById(R.id.reset_pw_email);
        emailField.setOnFocusChangeListener(this);


        emailField.setText(email);

        this.cancelButton = (RippleFlatButton) findViewById(R.id.dialog_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SuMetricEnum.send(MetricAction.LOG_IN_FORGOT_PASSWORD_CANCEL_RESET);
            }
        });

        this.sendButton = (RippleFlatButton) findViewById(R.id.dialog_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuEventLog.logClientEvent("Login Page", "Send_Password_Reset_Request");
                // Both are sent before validation, so an empty field still counts as a send.
                SuMetricEnum.send(MetricAction.LOG_IN_FORGOT_PASSWORD_SEND_RESET);
                requestPasswordReset();
            }
        });
    }

    private void showResetConfirmation() {
        ToastUtil.showToastResource(R.string.reset_password_confirmation);
    }

    private void requestPasswordReset() {
        final String emailOrUsername = emailField.getText().toString();

        // Only a zero-length string is rejected; whitespace is sent as typed.
        if (emailOrUsername.length() == 0) {
            ToastUtil.showLongToastResource(R.string.email_is_empty);
        } else {
            // The observer is built with this dialog, and onResult runs once the reset call
            // returns.
            Registry.apiClient.resetPassword(new SuRequestObserverAndroid<SuDataModelSuccess>(this) {
                @Override
                public void onResult(ApiRequest request, SuDataModelSuccess data) {
                    // Success is read from request.isCompleted(); the returned data is not looked
                    // at.
                    if (request.isCompleted()) {
                        ResetPasswordDialog.this.dismiss();
                        showResetConfirmation();
                    } else {
                        ToastUtil.showLongToastResource(R.string.invalid_username_or_email);
                    }
                }
            }, emailOrUsername);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        SuLog.infoIf(false, TAG, "onFocusChange: " + hasFocus);
        if (hasFocus) {
            // Applied again each time the field gains focus; losing focus changes nothing.
            AndroidUtil.adjustForSoftInput(getWindow());
        }
    }
}
