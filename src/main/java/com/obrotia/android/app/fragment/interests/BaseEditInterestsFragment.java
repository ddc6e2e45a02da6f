/*
 * Base for screens that edit the user's interests. onPostViewCreated turns on an enabled Done
 * item, binds a selectable adapter without paging to the list view, and then fills it. An existing
 * collection is used directly; without one, the user's interests are requested from the API.
 */
package com.obrotia.android.app.fragment.interests;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestsAdapter;
import com.obrotia.android.app.adapters.generic.OnLoadMoreListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ListViewSuCollection;

/**
 * Base interests fragment to manipulate lists
 */
public abstract class BaseEditInterestsFragment extends BaseInterestFragment {

    static final String TAG = BaseEditInterestsFragment.class.getSimpleName();
    
    public BaseEditInterestsFragment() {
        // Required empty public constructor
    }
    
    
    protected void setupList() {
        SuLog.log(false, TAG, "setupList");
            
        interestsAdapter = new InterestsAdapter(context);
        interestsAdapter.setSelectable(true);	
        // The cast picks the OnLoadMoreListener overload, and passing null means this list never
        // asks for more pages.
        interestsAdapter.setOnLoadMoreListener((OnLoadMoreListener)null);
        interestsAdapter.setOnItemClickObserver(itemClickObserver);
        
        listView = (ListViewSuCollection)findView(R.id.listview_interests);
        listView.setAdapter(interestsAdapter);
    }
    
    protected void setupUserInterests() {
        SuLog.log(false, TAG, "setupUserInterestsCollection");
            
        // Without a preset collection, the interests are fetched for the logged-in user's ID and
        // the callback gets this fragment.
        if(interestCollection == null ) {
            Registry.api.getUserInterests(new UserInterestsCallback(this), Registry.api.user.userId);
        } else {
            interestsAdapter.setCollection(interestCollection);
            interestsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This is called just after onViewCreated, use this to bind the views in this instance
     */
    @Override
    public void onPostViewCreated() {
        SuLog.log(false, TAG, "onPostViewCreated");

        setHasDone(true);
        setDoneEnabled(true);
        
        // setupList has to run first because setupUserInterests uses the adapter it creates.
        setupList();
        setupUserInterests();
    }
}
