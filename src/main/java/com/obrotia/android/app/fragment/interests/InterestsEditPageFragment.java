package com.obrotia.android.app.fragment.interests;

import android.view.MenuItem;

import com.obrotia.android.app.R;

/**
 * Lets the user edit the selected interests and saves them when done is tapped.
 */
public class InterestsEditPageFragment extends BaseEditInterestsFragment {

    private static final String TAG = InterestsEditPageFragment.class.getSimpleName();

    public InterestsEditPageFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                setContentShown(false);
                // There is no empty check here, so an empty selection is saved as an empty ID
                // list. setupList must have created interestsAdapter before done is tapped.
                saveInterests(interestsAdapter.getSelectedInterests());
                break;

            default:
                break;
        }

        // super tracks the done metric and calls onInterestsDone.
        return super.onOptionsItemSelected(item);
    }
}
