/*
 * Shows suggested interests the user can add. onPostViewCreated starts an empty collection,
 * enables the Done item, sets up a selectable paging adapter and list header, hides the content,
 * and asks the adapter for page 0. Each onLoadMore request fetches suggested interests, and
 * getInterestCollection returns the last response's interests sorted.
 */
package com.obrotia.android.app.fragment.interests;

import android.graphics.Color;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestsAdapter;
import com.obrotia.android.app.adapters.generic.OnLoadMoreListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.core.collection.SuCollection;
import com.obrotia.api.objects.datamodel.Interest;
import com.obrotia.api.objects.datamodel.InterestsResponse;

/**
 * Shows suggested interests that the user can add, loading more pages on demand.
 */
public class InterestsAddPageFragment extends BaseInterestFragment implements OnLoadMoreListener {

    /**
     * Only read here; getInterestCollection returns null while it is unset.
     */
    InterestsResponse interestResponse;

    public InterestsAddPageFragment() {
    }


    @Override
    public void onPostViewCreated() {
        interestCollection = new SuCollection<Interest>(true);

        setHasDone(true);
        setupAdapter();
    }

    private void setupAdapter() {
        interestsAdapter = new InterestsAdapter(context);

        interestsAdapter.setSelectable(true);
        interestsAdapter.setLoadMoreEnabled(true);
        interestsAdapter.setOnItemClickObserver(itemClickObserver);
        interestsAdapter.setOnLoadMoreListener(this);

        listView = (ListViewSuCollection) findView(R.id.listview_interests);
        listView.setHeaderTitle(context.getString(R.string.interest_suggested_intro_title));
        listView.setHeaderMessage(context.getString(R.string.interest_suggested_over_header));
        listView.setHeaderButtonVisibility(false);
        listView.setHeaderVisibility(true);
        listView.setCacheColorHint(Color.WHITE);
        listView.setAdapter(interestsAdapter);
        // The content stays hidden while the first page loads.
        setContentShown(false);

        interestsAdapter.loadPage(0);
    }

    @Override
    public void onLoadMore(int ai_totalItems) {
        // The item count is ignored, so every request is the same call with no offset.
        Registry.api.getSuggestedInterests(new SuggestedInterestsCallback(this));
    }

    final SuCollection<Interest> getInterestCollection(){

        if(interestResponse != null) {
            // The sort happens in place on each call, so the response's own collection is
            // reordered.
            interestResponse.interests.sort(Interest.COMPARATOR);
            return interestResponse.interests;
        }
        else
            return null;
    }

}
