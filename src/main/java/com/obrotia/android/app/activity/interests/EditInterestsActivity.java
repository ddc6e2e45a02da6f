/*
 * Hosts the interest-editing page and responds to save outcomes with a refresh, a cleared
 * selection, hidden progress and a toast. saveInterests does nothing in this activity.
 */
package com.obrotia.android.app.activity.interests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.fragment.interests.InterestsEditPageFragment;
import com.obrotia.android.app.interfaces.OnInterestsSaveListener;
import com.obrotia.android.app.interfaces.SaveType;
import com.obrotia.android.app.util.SuLog;

public class EditInterestsActivity extends BaseActivity implements OnInterestsSaveListener {

    private static final String TAG = EditInterestsActivity.class.getSimpleName();

    private InterestsEditPageFragment interestsFragment;

    /**
     * Starts the activity with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditInterestsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_interests;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.log(false, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        interestsFragment = (InterestsEditPageFragment) getFragmentManager().findFragmentById(2131427426);
    }

    /**
     * The count chooses the plural form and is also the format argument; for example, a REMOVE of
     * 3 gives the unfollow-success plural for 3 with 3 filled in. Any other save type shows no
     * toast.
     */
    @Override
    public void onSaveSuccess(SaveType type, int number) {
        SuLog.log(false, TAG, "onArticleSelectionSaveSuccess");

        interestsFragment.refresh();
        interestsFragment.selection.clear();
        hideProgress();

        switch (type) {
            case ADD:
                showToast(String.format(getResources().getQuantityString(R.plurals.follow_channel_success_one, number, number)));
                break;
            case REMOVE:
                showToast(String.format(getResources().getQuantityString(R.plurals.following_unfollow_success, number, number)));
                break;
        }
    }

    /**
     * On failure, the selection and the list are left as they are; only progress is hidden and an
     * error toast is shown.
     */
    @Override
    public void onSaveFailed() {
        SuLog.log(false, TAG, "onArticleSelectionSaveFailed");

        hideProgress();
        showToast(getString(R.string.following_saving_error));
    }

    @Override
    public void saveInterests() {
    }

}
