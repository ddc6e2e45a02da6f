package com.obrotia.android.app.activity.connect;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.interests.AddInterestsGridViewActivity;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuggestedNickModel;
import com.obrotia.api.objects.datamodel.TokenModel;
import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.enums.ConnectProvider;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;
import com.obrotia.metricreport.metrics.SuMetricRegistration;

import java.util.Calendar;

/**
 * E-mail sign-up: e-mail, user name, password, an optional birthday and gender, and the terms.
 * A sign-up token is fetched when the screen opens; the user name is suggested from the e-mail.
 * A new account is logged in and goes on to pick interests; the server's error codes are shown
 * through SignupErrorUtil's messages.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SignUpActivity.class.getSimpleName();

    private EditText emailField;
    private EditText usernameField;
    private EditText passwordField;
    private TextView birthdayText;
    private RadioGroup genderGroup;
    private CheckBox termsCheckBox;

    /** Sign-up token from auth/requesttoken; null until it arrives. */
    private String token;
    /** Set while a sign-up waits for its token. */
    private boolean signUpPending;
    /** The chosen birthday; 0 means none was given. */
    private int birthYear, birthMonth, birthDay;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        requestSignupToken();
    }

    private void initViews()
    {
        emailField = (EditText) findViewById(R.id.signup_email_field);
        usernameField = (EditText) findViewById(R.id.signup_username_field);
        passwordField = (EditText) findViewById(R.id.signup_password_field);
        birthdayText = (TextView) findViewById(R.id.signup_birthday_text);
        genderGroup = (RadioGroup) findViewById(R.id.signup_gender_group);
        termsCheckBox = (CheckBox) findViewById(R.id.signup_terms_checkbox);

        birthdayText.setOnClickListener(this);
        findViewById(R.id.signup_button_signup).setOnClickListener(this);

        emailField.addTextChangedListener(new MetricWatcher(MetricAction.REG_ENTER_EMAIL));
        passwordField.addTextChangedListener(new MetricWatcher(MetricAction.REG_ENTER_PASSWORD));
        // Leaving the e-mail field asks the server for a free user name, if none is typed yet.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    suggestUsername();
                }
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                SuMetricEnum.send(MetricAction.REG_SELECT_GENDER);
            }
        });
    }

    /**
     * Sends its metric on the first edit only.
     */
    private static class MetricWatcher implements TextWatcher
    {
        private final MetricAction action;
        private boolean entered = false;

        MetricWatcher(MetricAction action)
        {
            this.action = action;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (!entered)
            {
                SuMetricEnum.send(action);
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
    }

    private void requestSignupToken()
    {
        Registry.apiClient.requestToken(new SuRequestObserverAndroid<TokenModel>(this)
        {
            @Override
            public void onResult(ApiRequest request, TokenModel result)
            {
                SuLog.infoIf(false, TAG, "*** onResult[requestToken]: " + request.isCompleted());
                if (request.isCompleted())
                {
                    token = result.key;
                }
                if (signUpPending)
                {
                    signUpPending = false;
                    if (token != null)
                    {
                        attemptSignUp();
                    }
                    else
                    {
                        hideProgress();
                        ToastUtil.showLongToastResource(R.string.signup_error_general);
                    }
                }
            }
        });
    }

    private void suggestUsername()
    {
        String email = emailField.getText().toString().trim();
        if (email.length() == 0 || usernameField.getText().length() > 0)
        {
            return;
        }
        Registry.apiClient.suggestUsername(new SuRequestObserverAndroid<SuggestedNickModel>(this)
        {
            @Override
            public void onResult(ApiRequest request, SuggestedNickModel result)
            {
                // A name typed meanwhile is kept.
                if (request.isCompleted() && usernameField.getText().length() == 0)
                {
                    usernameField.setText(result.suggestedNick);
                }
            }
        }, email);
    }

    private void pickBirthday()
    {
        Calendar calendar = Calendar.getInstance();
        int year = birthYear > 0 ? birthYear : calendar.get(Calendar.YEAR) - 18;
        int month = birthMonth > 0 ? birthMonth - 1 : calendar.get(Calendar.MONTH);
        int day = birthDay > 0 ? birthDay : calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                SuMetricEnum.send(MetricAction.REG_SELECT_AGE);
                birthYear = year;
                birthMonth = monthOfYear + 1;
                birthDay = dayOfMonth;
                birthdayText.setText(getString(R.string.signup_birthday_format, birthYear, birthMonth, birthDay));
            }
        }, year, month, day).show();
    }

    private String getGender()
    {
        switch (genderGroup.getCheckedRadioButtonId())
        {
            case R.id.signup_gender_male:
                return "male";
            case R.id.signup_gender_female:
                return "female";
            default:
                return null;
        }
    }

    private void attemptSignUp()
    {
        String email = emailField.getText().toString().trim();
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // The fields are checked in screen order; the first empty one is reported.
        int errorId = 0;
        if (email.length() == 0)
        {
            errorId = R.string.email_is_empty;
        }
        else if (username.length() == 0)
        {
            errorId = R.string.username_is_empty;
        }
        else if (password.length() == 0)
        {
            errorId = R.string.password_is_empty;
        }
        else if (!termsCheckBox.isChecked())
        {
            errorId = R.string.signup_terms_required;
        }
        if (errorId != 0)
        {
            ToastUtil.showLongToastResource(errorId);
            return;
        }

        showProgress(false);
        // The server takes one sign-up per token, so the sign-up waits for it.
        if (token == null)
        {
            signUpPending = true;
            requestSignupToken();
            return;
        }
        SuMetricEnum.send(MetricAction.TAP_REG_SIGN_NOW);
        Registry.apiClient.signUp(new SuRequestObserverAndroid<SuContactUser>(this)
        {
            @Override
            public void onResult(ApiRequest request, SuContactUser result)
            {
                if (request.isCompleted())
                {
                    onSignUpSuccess(result);
                }
                else
                {
                    onSignUpFailed(request);
                }
            }
        }, email, username, password, getGender(), birthYear, birthMonth, birthDay, false, token,
                termsCheckBox.isChecked());
    }

    private void onSignUpSuccess(SuContactUser user)
    {
        SuLog.infoIf(false, TAG, "onSignUpSuccess");
        if (!UserInfoHelper.login(this, user))
        {
            hideProgress();
            ToastUtil.showLongToastResource(R.string.signup_error_general);
            return;
        }
        SuMetricRegistration.send(ConnectProvider.EMAIL);
        MetricEvent.send(SuMetrics.buildMetricUser(user));
        SuMetrics.setFabricUserData();

        Intent fromIntent = getIntent();
        if (Registry.apiClient.loggedInUser.newUser)
        {
            Intent intent;
            if (LeanPlumABTestVariable.useGridInterests)
            {
                AddInterestsGridViewActivity.setInterestAddStarted();
                intent = new Intent(this, AddInterestsGridViewActivity.class);
            }
            else
            {
                AddInterestsListViewActivity.setInterestAddStarted();
                intent = new Intent(this, AddInterestsListViewActivity.class);
            }
            // Deep-link extras go along to the interests screen; Back does not return here.
            Bundle extras = fromIntent.getExtras();
            if (extras != null)
            {
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (fromIntent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA))
        {
            DeepLinkingUtil.deepLink(this, fromIntent);
        }
        else
        {
            StumbleActivity.launch(this, new Intent(this, StumbleActivity.class));
        }
        finish();
    }

    private void onSignUpFailed(ApiRequest request)
    {
        SuLog.infoIf(false, TAG, "onSignUpFailed");
        hideProgress();
        if (request.error != null)
        {
            ToastUtil.showStringResourceIfAny(request.error.code);
        }
        else
        {
            ToastUtil.showLongToastResource(R.string.signup_error_general);
        }
        // A token is good for one sign-up only, so the next attempt gets a new one.
        token = null;
        requestSignupToken();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.signup_birthday_text:
                pickBirthday();
                break;
            case R.id.signup_button_signup:
                attemptSignUp();
                break;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_signup;
    }
}
