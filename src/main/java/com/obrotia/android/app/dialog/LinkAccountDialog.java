/*
 * Shows a dialog that asks for the password of an existing account so it can be linked, with the
 * email prefilled and a description chosen by the login provider. Continue passes the typed
 * password and the dialog itself to the listener's onSubmit; the listener then drives
 * setProgressVisible and decides when to dismiss. Forgot password opens a ResetPasswordDialog for
 * the same email, and cancelling calls the listener's onRefresh before dismissing.
 */
package com.obrotia.android.app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.metricreport.enums.LoginProvider;
import com.obrotia.android.app.interfaces.RefreshCallback;
import com.obrotia.android.app.util.AndroidUtil;

public class LinkAccountDialog extends Dialog {
    private EditText emailField;
    private EditText passwordField;
    private String   email;
    private ProgressDialog progressDialog;
    private LinkAccountListener listener;
    private LoginProvider       accountType;

    public interface LinkAccountListener extends RefreshCallback {
        public void onSubmit(LinkAccountDialog dialog, String password);
    }

    /**
     * The listener must not be null, because both the continue and cancel handlers call it without
     * a check.
     */
    public LinkAccountDialog(Context context, String email, LinkAccountListener listener, LoginProvider accountType) {
        super(context, R.style.DialogNoTitle);

        // The layout is set before initialize, which looks up its views by id and would otherwise
        // get null.
        setContentView(R.layout.dialog_link_account);
        setCancelable(true);
        // Touches outside do nothing, so cancelling happens through the back key, which runs
        // cancelListener.
        setCanceledOnTouchOutside(false);

        this.email = email;
        this.listener = listener;
        this.accountType = accountType;

        initialize();
        AndroidUtil.adjustForSoftInput(getWindow());
    }

    private void initialize() {
        progressDialog = new ProgressDialog(getContext());
        // The progress dialog can't be cancelled by the user, so it stays up until
        // setProgressVisible(false) is called.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getContext().getString(R.string.logging_in));

        emailField = (EditText) findViewById(R.id.dialog_link_email);
        passwordField = (EditText) findViewById(R.id.dialog_link_password);

        emailField.setText(email);

        findViewById(R.id.dialog_link_forgot_password).setOnClickListener(forgotPasswordListener);
        findViewById(R.id.dialog_link_continue).setOnClickListener(continueListener);

        String text;
        // Any provider other than the two named ones, null included, gets the generic text.
        if (accountType == LoginProvider.GOOGLE) {
            text = getContext().getString(R.string.google_account_not_connected);
        } else if (accountType == LoginProvider.FACEBOOK) {
            text = getContext().getString(R.string.facebook_account_not_connected);
        } else {
            text = getContext().getString(R.string.account_not_connected);
        }
        ((TextView) findViewById(R.id.dialog_link_description)).setText(text);

        setOnCancelListener(cancelListener);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressDialog.show();
        } else {
            // dismiss() removes the progress dialog's window; show() can still display it again later.
            progressDialog.dismiss();
        }
    }

    private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the email given at construction, not what is currently typed in the email
            // field.
            new ResetPasswordDialog(getContext(), email).show();
        }
    };

    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = passwordField.getText().toString();
            // An empty password is ignored without feedback, and the dialog stays open.
            if (password != null && password.length() > 0) {
                listener.onSubmit(LinkAccountDialog.this, password);
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            listener.onRefresh();
            dismiss();
        }
    };
}
