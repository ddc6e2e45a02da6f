/*
 * Shows a read-only grid built from a given topic list, with a second list handed to the adapter
 * as the selected interests. newInstance stores the title and both lists before the view exists.
 * setupViews then builds the adapter and binds the lists, and it binds nothing if the topic list
 * is null.
 */
package com.obrotia.android.app.fragment.interests;

import android.widget.GridView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestGridAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

public class InterestsGridAddMorePageFragment extends BaseGridInterestFragment {
    private static final String LOG_TAG = "InterestsGridAddMorePageFragment";

    private PagedList<SuTopic> addMoreCollection;

    public static InterestsGridAddMorePageFragment newInstance(String title, PagedList<SuTopic> interests, PagedList<SuTopic> addMore) {
        InterestsGridAddMorePageFragment result = new InterestsGridAddMorePageFragment();
        result.setPendingTitle(title);
        result.setInterestCollection(interests);
        result.setAddMoreCollection(addMore);
        // Read-only makes saveInterests skip reloading the grid from the logged-in user.
        result.setReadOnly(true);
        return result;
    }

    @Override
    public void setupViews() {  // In onPostViewCreated.
        SuLog.infoIf(false, LOG_TAG, "onPostViewCreated");
        setupGrid();
        setupInterests();
    }

    protected void setupGrid() {
        SuLog.infoIf(false, LOG_TAG, "setupList");
        adapter = new InterestGridAdapter(appContext);
        adapter.setSelectionMode(true);
        // Selection mode is on but no selection listener is set; item clicks still reach the host
        // through itemClickObserver.
        adapter.setSelectionListener((SelectionListener) null);
        adapter.setOnItemClickObserver(itemClickObserver);

        gridView = (GridView) findView(R.id.suListView);
        gridView.setAdapter(adapter);
    }

    public void setAddMoreCollection(PagedList<SuTopic> collection) {
        this.addMoreCollection = collection;
    }

    protected void setupInterests() {
        SuLog.infoIf(false, LOG_TAG, "setupUserInterestsCollection");
        // With no topic list, the adapter is left empty and the add-more list is not applied.
        if (interestCollection != null) {
            adapter.setDataSource(interestCollection);
            adapter.setSelectedInterests(addMoreCollection);
            adapter.notifyDataSetChanged();
        }
    }
}
