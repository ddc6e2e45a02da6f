/*
 * Signs a user in by username and password. It checks that both fields are filled, sends the login
 * request through Registry.apiClient, and routes the callback to success, failure or cancel
 * handlers. On success the user is stored through UserInfoHelper, metrics are sent, and the app
 * goes to a deep-link target or StumbleActivity before this screen finishes. The sign-in button
 * and the keyboard Done key both call attemptLogin, and each watcher sends its metric only on the
 * first edit of its field.
 */
package com.obrotia.android.app.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.ResetPasswordDialog;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class SignInActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SignInActivity.class.getSimpleName();

    private EditText usernameField;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews()
    {
        usernameField = (EditText)findViewById(R.id.signin_username_field);
        passwordField = (EditText)findViewById(R.id.signin_password_field);
        View signInButton = findViewById(R.id.signin_button_signin);
        signInButton.setOnClickListener(this);
        View forgotPassword = findViewById(R.id.signin_forgot_password_text);
        forgotPassword.setOnClickListener(this);

        usernameField.addTextChangedListener(usernameWatcher);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordField.setOnEditorActionListener(editorActionListener);
    }

    private String getUsername()
    {
        // Returns the raw text, which is "" when the field is empty and is not trimmed.
        return usernameField.getText().toString();
    }

    private String getPassword()
    {
        return passwordField.getText().toString();
    }

    private TextWatcher usernameWatcher = new TextWatcher()
    {
        // Per-instance flag, so the metric is sent at most once for each activity instance.
        private boolean entered = false;

        @Override
        public void afterTextChanged(Editable s)
        {
            // afterTextChanged fires on every edit; the flag limits the metric to the first.
            if (!entered)
            {
                SuMetricEnum.send(MetricAction.LOG_IN_ENTER_USERNAME);
                entered = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };


    private TextWatcher passwordWatcher = new TextWatcher()
    {
        private boolean entered = false;

        @Override
        public void afterTextChanged(Editable s)
        {
            if (!entered)
            {
                SuMetricEnum.send(MetricAction.LOG_IN_ENTER_PASSWORD);
                entered = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only the Done action is consumed; other actions return false and keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                // Closes the keyboard before logging in so it does not cover error toasts.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                attemptLogin();
                return true;
            }
            return false;
        }
    };

    private void attemptLogin()
    {
        // Logged on every attempt, including ones rejected by the empty-field checks below.
        SuEventLog.logClientEvent("Login Page", "Email_Log_In_Button_Tap");

        String username = getUsername();
        String password = getPassword();

        boolean cancel = false;
        int focusErrorId = 0;

        // Only zero length counts as empty, so whitespace-only input is sent to the server.
        boolean isUsernameEmpty = username.length() == 0;
        boolean isPasswordEmpty = password.length() == 0;

        // Worked cases: both empty gives the combined message; only the username empty gives
        // username_is_empty; only the password empty gives password_is_empty.
        if (isUsernameEmpty && isPasswordEmpty)
        {
            focusErrorId = R.string.password_and_email_are_empty;
            cancel = true;
        }
        else
        {
            if (isPasswordEmpty)
            {
                focusErrorId = R.string.password_is_empty;
                cancel = true;
            }
            // an empty username takes precedence over an empty password
            if (isUsernameEmpty)
            {
                focusErrorId = R.string.username_is_empty;
                cancel = true;
            }
        }

        if (cancel)
        {
            // Hides the progress shown by the button click before the validation error is
            // displayed.
            hideProgress();
            ToastUtil.showLongToastResource(focusErrorId);
        }
        else
        {
            SuMetricEnum.send(MetricAction.LOG_IN_VIA_USERNAME);
            SuRequestObserverAndroid<SuContactUser> loginCallback = new SuRequestObserverAndroid<SuContactUser>(this)
            {
                @Override
                public void onResult(ApiRequest request, SuContactUser result)
                {
                    // Completed goes to success, the canceled status to cancel, and any other
                    // status to failure.
                    if (request.isCompleted())
                    {
                        onAuthSuccess(result);
                    }
                    else
                    {
                        if (request.status == RequestStatusMarker.SuRequestStatusCanceled)
                        {
                            onAuthCancelled();
                        }
                        else
                        {
                            onAuthFailed(request);
                        }
                    }
                }
            };

            // Asynchronous: the result reaches loginCallback, and each handler hides progress or
            // leaves the screen.
            Registry.apiClient.loginWithPassword(loginCallback, username, password);
        }
    }

    private void onAuthSuccess(SuContactUser user)
    {
        SuLog.infoIf(false, TAG, "onAuthSuccess");

        // The server can accept the login while UserInfoHelper.login still rejects it; that case
        // shows login_failed and records opt-in as false.
        if (UserInfoHelper.login(this, user))
        {
            MetricEvent.send(SuMetrics.buildMetricUser(Registry.apiClient.loggedInUser));
            SuMetrics.trackEmailOptIn(true);
            SuMetrics.setFabricUserData();

            Intent intent = getIntent();
            // The deep-link extra arrives here because ConnectActivity copies its own extras into
            // this activity's intent.
            if (intent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA))
            {
                DeepLinkingUtil.deepLink(this, intent);
            }
            else
            {
                Intent stumbleActivity = new Intent(this, StumbleActivity.class);
                StumbleActivity.launch(this, stumbleActivity);
            }
            // Finishes after launching the next screen, so sign-in does not stay on the back
            // stack.
            finish();
        }
        else
        {
            hideProgress();
            ToastUtil.showLongToastResource(R.string.login_failed);
            SuMetrics.trackEmailOptIn(false);
        }
    }

    private void onAuthFailed(ApiRequest request)
    {
        SuLog.infoIf(false, TAG, "onAuthFailed");
        SuMetrics.trackEmailOptIn(false);
        hideProgress();

        // Error code 1070 gets the invalid username or password message; a missing error or any
        // other code gets login_failed.
        if ((request.error != null) && (request.error.code == 1070))
        {
            ToastUtil.showLongToastResource(R.string.invalid_username_or_password);
        }
        else
        {
            ToastUtil.showLongToastResource(R.string.login_failed);
        }
    }

    private void onAuthCancelled()
    {
        SuLog.infoIf(false, TAG, "onAuthCancelled");

        // A cancelled request only hides progress and shows no message.
        hideProgress();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.signin_button_signin:
                // Progress is shown before validation; attemptLogin hides it again if a field is
                // empty.
                showProgress(false);
                attemptLogin();
                break;
            case R.id.signin_forgot_password_text:
                SuMetricEnum.send(MetricAction.LOG_IN_FORGOT_PASSWORD);
                // The reset dialog is prefilled with whatever is currently in the username field.
                ResetPasswordDialog dialog = new ResetPasswordDialog(this, getUsername());
                dialog.show();
                break;

        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_signin;
    }
}
