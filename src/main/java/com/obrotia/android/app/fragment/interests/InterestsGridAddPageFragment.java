/*
 * Grid for choosing interests at signup. It starts with an empty list and asks the adapter for
 * page 0 while progress is shown. On each selection change it fetches the signup interests and
 * replaces the grid's data with their popular topics, sorted by name. Progress is hidden on either
 * outcome, and a failure shows an error toast.
 */
package com.obrotia.android.app.fragment.interests;

import android.graphics.Color;
import android.widget.GridView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestGridAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuInterestsResponse;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

public class InterestsGridAddPageFragment extends BaseGridInterestFragment implements SelectionListener {

    private SuInterestsResponse response;

    @Override
    public void setupViews() {  // In onPostViewCreated.
        // Replaces any list set through setInterestCollection with a new, empty one.
        interestCollection = new PagedList<SuTopic>(true);
        setupGrid();
    }

    private void setupGrid() {
        adapter = new InterestGridAdapter(appContext);
        adapter.setSelectionMode(true);
        adapter.setOnItemClickObserver(itemClickObserver);
        adapter.setSelectionListener(this);

        gridView = (GridView) findView(R.id.suListView);
        gridView.setCacheColorHint(Color.WHITE);
        gridView.setAdapter(adapter);

        showProgress(false);
        adapter.requestPage(0);
    }

    @Override
    public void onSelectionChanged(int position) {
        // The position is not used. Every selection change refetches the whole signup interest
        // response.
        Registry.apiClient.getSignupInterests(new SuRequestObserverResultAndroid<SuInterestsResponse>(this) {
            @Override
            public void onSuccess(ApiRequest request, SuInterestsResponse result) {
                hideProgress();
                response = result;
                PagedList<SuTopic> selected = getSelectedInterests();
                adapter.setDataSource(selected);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ApiRequest request, SuInterestsResponse result) {
                hideProgress();
                ToastUtil.showLongToastResource(R.string.unexpected_error);
            }
        });
    }

    private PagedList<SuTopic> getSelectedInterests() {  // TODO pull up since 2x
        PagedList<SuTopic> result = null;
        if (response != null) {
            // Sorts the popular list in place, so the stored response stays sorted by name. With
            // no response yet, the method returns null.
            response.popular.sort(SuTopic.byName);
            result = response.popular;
        }
        return result;
    }

}
