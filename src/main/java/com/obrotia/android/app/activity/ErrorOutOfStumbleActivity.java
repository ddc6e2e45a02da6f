package com.obrotia.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.ViewUtil;

/**
 * Shown when endless stumbling keeps finding no page: tells the user there is nothing more to
 * stumble in this mode. Its button goes back to the stumble screen, where the mode can be changed.
 */
public class ErrorOutOfStumbleActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ErrorOutOfStumbleActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setOnClickListenerSafe(findViewById(R.id.error_out_of_stumble_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_out_of_stumble;
    }
}
