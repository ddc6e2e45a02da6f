/*
 * Shared base for interest screens. It holds the adapter, list view, interest collection and the
 * state of the Done menu item, and it requires the host activity to implement
 * OnInterestsSaveListener. Tapping Done tracks a metric and notifies that listener. Helpers turn a
 * map of selected interests into ID strings, merge the map with the registry user's interests, and
 * send the IDs to the API to save.
 */
package com.obrotia.android.app.fragment.interests;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestsAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.interfaces.OnInterestsSaveListener;
import com.obrotia.android.app.listitems.InterestListItem;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.core.collection.SuCollection;
import com.obrotia.api.objects.datamodel.Interest;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base interests fragment to manipulate lists
 */
public abstract class BaseInterestFragment extends BaseFragment {

    static final String TAG = BaseInterestFragment.class.getSimpleName();
    /**
     * Kept apart from the menu item because the item does not exist until the menu is created, and
     * the value is applied then.
     */
    protected boolean doneEnabled = false;
    protected boolean hasDone = false;
    protected boolean addMode = false;
    public InterestsAdapter interestsAdapter;
    protected ListViewSuCollection listView;
    protected MenuItem doneItem;
    protected OnInterestsSaveListener interestsListener;
    protected SuCollection<Interest> interestCollection;

    protected OnListItemClickObserver<InterestListItem> itemClickObserver = new InterestClickObserver(this);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_interests;
    }
    
    public void setHasDone(boolean hasDone) {
        this.hasDone = hasDone;
        // Asking for an options menu makes onCreateOptionsMenu run, which inflates the Done item
        // only when hasDone is true.
        setHasOptionsMenu(true);
    }

    public void setDoneEnabled(boolean enabled){
        doneEnabled = enabled;
        // Before the menu exists, doneItem is null and only the flag is stored.
        if (doneItem != null){
            doneItem.setEnabled(enabled);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host activity that does not implement OnInterestsSaveListener fails here at attach
            // time, with a ClassCastException that names the activity.
            interestsListener = (OnInterestsSaveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInterestsSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (hasDone){
            inflater.inflate(R.menu.menu_done, menu);
            doneItem = menu.findItem(R.id.action_done);
            setDoneEnabled(doneEnabled);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem ai_item) {
        // Any item other than Done returns false, leaving it to other handlers.
        boolean lb_return = false;
        if (hasDone && ai_item.getItemId() == R.id.action_done) {
            // addMode decides which of the two metrics is recorded.
            if (addMode) {
                AddToListMetric.track(MetricEvent.TAP_ADD_INTEREST_DONE);
            } else {
                AddToListMetric.track(MetricEvent.TAP_INTEREST_EDIT_DONE);
            }

            interestsListener.onInterestsDone();
            lb_return = true;
        }
        return lb_return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setRetainInstance(true);
    }

    /**
     * Transforms the containers list of selected interests into a array of interest IDs
     */
    public String[] getSelectedIds(HashMap<String, Interest> selectedInterests) {
        // Only the map values are used, each id written as a decimal string in HashMap iteration
        // order; for example, values with ids 12 and 7 give "12" and "7" in no fixed order.
        ArrayList<String> selectedIDs = new ArrayList<String>();
        Iterator<HashMap.Entry<String, Interest>> iter = selectedInterests.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<String, Interest> entry = iter.next();
            selectedIDs.add(Integer.toString(entry.getValue().id));
        }

        String[] retValue = new String[selectedIDs.size()];
        return selectedIDs.toArray(retValue);
    }

    /**
     * Merge the interests from the registry with the ones passed in and return the merged list.
     * If the registry is empty, just return the passed in list.
     *
     * @return merged hashmap of interests
     */
    public HashMap<String, Interest> mergeRegistryInterests(HashMap<String, Interest> ai_interests) {
        int li_interests_count = Registry.api.user.interests.size();
        // The result is a copy, so the caller's map is not changed; registry interests are then
        // put in by name, replacing any entry with the same name.
        HashMap<String, Interest> lai_retList = new HashMap<String, Interest>(ai_interests);

        if (li_interests_count > 0) {
            // An exception stops the loop and is logged, and the entries merged so far are still
            // returned.
            try {
                for (int i = 0; i < li_interests_count; i++) {
                    Interest lai_connecter = Registry.api.user.interests.get(i);
                    lai_retList.put(lai_connecter.name, lai_connecter);
                }

            } catch (Exception ae) {
                SuLog.error(TAG, "Exception while getting list of interest", ae);
            }
        }

        return lai_retList;
    }

    /**
     * Take the interests and save them to the ObroTia service.
     */
    public void saveInterests(HashMap<String, Interest> ai_interests) {
        SuLog.log(false, TAG, "saveInterests");
        // The IDs come from the map, and the same map is also given to the callback.
        Registry.api.saveInterests(new SaveInterestsCallback(this, ai_interests), getSelectedIds(ai_interests));
    }


    @Override
    public void refreshFragment() {
        SuLog.log(false, TAG, "refreshFragment");

        SuLog.log(false, TAG, "*** We don't refresh this page.");
    }

    /**
     * Only the reference is stored; the adapter is not updated here.
     */
    public void setInterestCollection(SuCollection<Interest> interestResponse) {
        SuLog.log(false, TAG, "setInterestCollection");

        interestCollection = interestResponse;
    }
}
