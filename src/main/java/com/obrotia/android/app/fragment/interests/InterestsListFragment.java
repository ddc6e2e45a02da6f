/*
 * List version of the signup interest picker, with a header row and checkmarks. The host activity
 * must implement ListChangeListener. Each selection change fetches the signup interests and, once
 * the request has completed, shows their popular topics sorted by name. saveInterests sends the
 * chosen map through ModelCurrentUser, then hides progress and reports the change or reset to the
 * host without reloading the list.
 */
package com.obrotia.android.app.fragment.interests;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestListAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.ItemChangeListener;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuInterestsResponse;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;

public class InterestsListFragment extends BaseFragment implements SelectionListener {
	
	public InterestListAdapter listAdapter;
	private ListViewSuCollection listView;
    private SuInterestsResponse pageModel;
    
    /**
     * Starts as NO_OP, so any call made before onAttach reaches a no-op listener rather than null.
     */
    protected ListChangeListener interestsListener = ListChangeListener.NO_OP;
	
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_add_interests_list;
	}
	
	@Override
	public void setupViews() {	// In onPostViewCreated.
		setupList();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            interestsListener = (ListChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInterestsSelectedListener");
        }
    }
	
	private void setupList() {
		listAdapter = new InterestListAdapter(appContext);
        listAdapter.setSelectionMode(true);
        listAdapter.setCheckmarksVisible(true);
        listAdapter.setSelectionListener(this);

        listView = (ListViewSuCollection) findView(R.id.suListView);

        // The header is added before setAdapter, which older ListView versions require. Inflating
        // with a null parent ignores the layout params of the header's root.
        View headerView = LayoutInflater.from(appContext).inflate(R.layout.list_header_interests, null);
        listView.addHeaderView(headerView);
		listView.setCacheColorHint(Color.WHITE);
        listView.setAdapter(listAdapter);

        // Progress stays visible until one of the request callbacks below hides it.
        showProgress(false);
        listAdapter.requestPage(0);
	}

	@Override
	public void onSelectionChanged(int position) {
		// A single onResult handles both outcomes. The list is replaced only for a completed
		// request, but progress is hidden every time.
		Registry.apiClient.getSignupInterests(new SuRequestObserverAndroid<SuInterestsResponse>() {
				@Override
				public void onResult(ApiRequest request, SuInterestsResponse result) {
					// Only update the list once the request has completed.
					if (request.isCompleted()) {
				        pageModel = result;
				        PagedList<SuTopic> selected = getSelectedInterests(); 
				        listAdapter.setDataSource(selected);
				        listAdapter.notifyDataSetChanged();
					}
					hideProgress();
		        }
			});
	}

    /**
     * Sorts the popular list in place, and returns null until a response has arrived.
     */
    private PagedList<SuTopic> getSelectedInterests() {  // TODO pull up since 2x
        PagedList<SuTopic> result = null;
        if (pageModel != null) {
            pageModel.popular.sort(SuTopic.byName);
            result = pageModel.popular;
        }
        return result;
    }
    
    public void saveInterests(HashMap<String, SuTopic> interests) {
        ModelCurrentUser.getInstance().updateInterests(new ItemChangeListener() {

            @Override
            public void onCardChanged(ApiRequest request, SuDataModelSuccess dataModel, ListChangeListener.ChangeType type, int position) {
                // Progress is hidden on both outcomes. Unlike the grid base, this does not reload
                // the list itself.
                hideProgress();
                interestsListener.onItemChanged(type, position);
            }

            @Override
            public void onReset() {
                hideProgress();
                interestsListener.onCleared();
            }

        }, interests);
    }

}
