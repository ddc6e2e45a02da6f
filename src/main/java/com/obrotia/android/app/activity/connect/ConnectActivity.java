/*
 * Entry screen for getting into an account: an email sign-up button, a sign-in link, and Facebook
 * and Google connect fragments declared in the layout. Each click copies the launching intent's
 * extras, such as deep-link data, into the next intent. Activity results are handed to both
 * connect fragments.
 */
package com.obrotia.android.app.activity.connect;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.util.SUTransitionUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class ConnectActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = ConnectActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to both fragments whatever its request code, so each fragment must
        // ignore codes it did not issue. Both fragments must be in activity_connect.
        FragmentManager fm = getFragmentManager();
        Fragment fb = fm.findFragmentById(R.id.connect_fragment_facebook);
        fb.onActivityResult(requestCode, resultCode, data);
        Fragment googleConnect = fm.findFragmentById(R.id.connect_fragment_google);
        googleConnect.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews()
    {
        View signUpButton = findViewById(R.id.connect_signup_email);
        signUpButton.setOnClickListener(this);
        View signInText = findViewById(R.id.signin_text);
        signInText.setOnClickListener(this);

        Resources res = getResources();
        int buttonPaddingLeft = res.getDimensionPixelSize(R.dimen.connect_button_padding_left);
        // Sets only the left padding from the dimension resource; the other three sides become
        // zero.
        signUpButton.setPadding(buttonPaddingLeft, 0, 0, 0);
    }

    @Override
    public void onClick(View v)
    {
        SuLog.infoIf(false, TAG, "onClick");

        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent();
        // getExtras returns null when the activity was started with none, so copying is skipped.
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        switch (v.getId())
        {
            case R.id.connect_signup_email:
                SuMetricEnum.send(MetricAction.TAP_REG_SIGN_UP);
                // Sign-up is opened by ACTION_VIEW on a URI from SUTransitionUtil rather than by
                // naming a class.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(SUTransitionUtil.transitionUri);
                startActivity(intent);
                break;
            case R.id.signin_text:
                SuMetricEnum.send(MetricAction.TAP_REG_SIGN_IN);
                intent.setClass(this, SignInActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_connect;
    }

    protected boolean usesActionBar()
    {
        return false;
    }
}
