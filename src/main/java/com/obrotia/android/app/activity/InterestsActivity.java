package com.obrotia.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.list.InterestsCollectionFragment;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Grid of the interests one user follows; a tap stumbles in that interest.
 */
public class InterestsActivity extends BaseActivity {

    private static final String KEY_USER_ID = InterestsActivity.class.getCanonicalName() + ".KEY_USER_ID";

    public static void start(Activity activity, SuUser user) {
        Intent intent = new Intent(activity, InterestsActivity.class);
        intent.putExtra(KEY_USER_ID, user.userId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InterestsCollectionFragment interestsFragment = (InterestsCollectionFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_interests);
        interestsFragment.setUserIdAndLoadData(getIntent().getIntExtra(KEY_USER_ID, -1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interests;
    }
}
