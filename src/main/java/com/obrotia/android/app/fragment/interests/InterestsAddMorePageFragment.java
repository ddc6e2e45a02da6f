/*
 * Lets the user pick more interests from a preset collection. The Done item is disabled while that
 * collection is missing or empty. On Done, the picked interests are merged with the registry
 * user's interests and saved, and updateInterestCollection replaces the shown collection.
 */
package com.obrotia.android.app.fragment.interests;

import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.core.collection.SuCollection;
import com.obrotia.api.objects.datamodel.Interest;

import java.util.HashMap;

/**
 * Lets the user select more interests and saves them together with the ones already in the registry.
 */
public class InterestsAddMorePageFragment extends BaseEditInterestsFragment {

    private static final String TAG = InterestsAddMorePageFragment.class.getSimpleName();

    public InterestsAddMorePageFragment() {
        // Required empty public constructor
    }

    /**
     * The collection is stored before any view exists, so setupUserInterests later shows it
     * instead of fetching.
     */
    public static InterestsAddMorePageFragment newInstance(String title, SuCollection<Interest> initialCollection) {
        InterestsAddMorePageFragment retFragment = new InterestsAddMorePageFragment();
        retFragment.setTitle(title);
        retFragment.setInterestCollection(initialCollection);
        return retFragment;
    }

    @Override
    public void onPostViewCreated() {
        SuLog.log(false, TAG, "onPostViewCreated");

        super.onPostViewCreated();

        // This runs after the base has enabled Done, so a missing or empty collection overrides it
        // to disabled.
        if (interestCollection == null || interestCollection.size() == 0) {
            setDoneEnabled(false);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                if (interestsAdapter != null) {
                    HashMap<String, Interest> selectedInterests = interestsAdapter.getSelectedInterests();
                    // With nothing selected, no save is made and the content stays visible.
                    if (selectedInterests != null && !selectedInterests.isEmpty()) {
                        setContentShown(false);
                        selectedInterests = mergeRegistryInterests(selectedInterests);
                        saveInterests(selectedInterests);
                    }
                }
                break;

            default:
                break;
        }

        // The base is always called, so the Done metric and onInterestsDone run even when nothing
        // was saved.
        return super.onOptionsItemSelected(item);
    }

    public void updateInterestCollection(SuCollection<Interest> interests) {

        SuLog.log(false, TAG, "updateInterestCollection");

        // A non-empty collection leaves the Done state as it is.
        if (interests == null || interests.size() == 0) {
            setDoneEnabled(false);
        }

        setInterestCollection(interests);

        // Before the view is created the adapter is null, and the stored collection is shown later
        // by setupUserInterests.
        if (interestsAdapter != null) {
            interestsAdapter.setCollection(interests);
            interestsAdapter.notifyDataSetChanged();
        }
    }
}
