/*
 * Hosts the interest-picking page; on save, it reports metrics, shows progress and asks the
 * fragment to save the selection. A boolean preference marks the add-interests flow as started.
 * onCreate and setAddInterestStarted set it, a successful save clears it before opening
 * StumbleActivity and finishing, and isAddInterestStarted reads it with a default of false.
 */
package com.obrotia.android.app.activity.interests;

import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.interests.InterestsAddPageFragment;
import com.obrotia.android.app.interfaces.OnInterestsSaveListener;
import com.obrotia.android.app.interfaces.SaveType;
import com.obrotia.metricreport.metrics.InterestsMetric;

public class AddInterestsActivity extends BaseActivity implements OnInterestsSaveListener {

    private static final String TAG = AddInterestsActivity.class.getSimpleName();

    private InterestsAddPageFragment interestsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_interests;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUApp.getInstance().setBooleanPref("interest_add_start", true);
        interestsFragment = (InterestsAddPageFragment) getFragmentManager().findFragmentById(2131427420);
    }

    @Override
    public void onSaveSuccess(SaveType type, int number) {
        SUApp.getInstance().setBooleanPref("interest_add_start", false);
        // Interests saved, continue to stumbling.
        StumbleActivity.launch(activity, new Intent(this, StumbleActivity.class));
        finish();
    }

    /**
     * Failure only hides progress; the started flag stays set and the activity stays open.
     */
    @Override
    public void onSaveFailed() {
        hideProgress();
    }

    /**
     * The fragment's selection is read three times: for the count metric, for the interests metric
     * and for the save itself.
     */
    @Override
    public void saveInterests() {
        InterestsMetric.reportCount(interestsFragment.selection.getSelected().size());
        SuMetrics.reportInterests(interestsFragment.selection.getSelected());
        showProgress(false);

        interestsFragment.save(interestsFragment.selection.getSelected());
    }

    public static boolean isAddInterestStarted() {
        return SUApp.getInstance().getBooleanPref("interest_add_start", false);
    }

    public static void setAddInterestStarted() {
        SUApp.getInstance().setBooleanPref("interest_add_start", true);
    }
}
