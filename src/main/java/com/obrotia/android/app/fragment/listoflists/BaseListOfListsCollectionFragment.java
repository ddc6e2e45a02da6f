/*
 * Shared base for grid screens showing collections of lists. On setup it builds a
 * ListOfListsAdapter, and tapping a card opens that list's details. Subclasses implement
 * onSelectionChanged to fetch a page at an offset and pass the response to a handleListResponse
 * method, which fills the data source. The click observer is detached while details open and
 * reattached on resume.
 */
package com.obrotia.android.app.fragment.listoflists;

import android.app.Activity;
import android.widget.ImageView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.list_details.ListDetailsActivity;
import com.obrotia.android.app.adapters.ListOfListsAdapter;
import com.obrotia.android.app.fragment.list.BaseCollectionFragment;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.ListOfListsItem;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuggestListsModel;

/**
 * Contains shared functions for collecting Lists and displaying with
 * ListOfListsAdapter.
 */
public abstract class BaseListOfListsCollectionFragment extends BaseCollectionFragment<SuList> {
    private static final String TAG = BaseListOfListsCollectionFragment.class.getSimpleName();

    protected ListOfListsAdapter adapter;
    /**
     * The holder's model is cast to ModelPageList, so the adapter must attach models of that type.
     */
    private OnListItemClickObserver<ListOfListsItem.ListOfListsHolder> itemClickObserver =
            new OnListItemClickObserver<ListOfListsItem.ListOfListsHolder>() {
                @Override public void onItemClick(ListOfListsItem.ListOfListsHolder holder) {
                    final ModelPageList pageList = (ModelPageList) holder.model;
                    openListDetails(pageList, holder.thumbnailView);
                }
            };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid_collection;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setupAnimatedAdapter();

        showProgress(false);
        removeItem(0);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, TAG, "refreshFragment");
        // Reattaches the observer that openListDetails removed before starting the details
        // activity, so cards respond again once the user returns.
        if (adapter != null) {
            adapter.setOnItemClickObserver(itemClickObserver);
        }

        super.onResumeRefresh();
    }

    private void setupAnimatedAdapter() {
        SuLog.infoIf(false, TAG, "setupList");
        adapter = new ListOfListsAdapter(appContext);
        adapter.setSelectionListener(this);

        setAdapter(adapter);
        gridView.setFastScrollEnabled(true);
        adapter.setOnItemClickObserver(itemClickObserver);
    }

    /**
     * Only lists with a URL open, and only while attached. Clearing the observer first stops
     * repeated taps from starting the activity twice. The false argument is the deletable flag
     * that CreatedListsCollectionFragment computes.
     */
    protected void openListDetails(ModelPageList item, ImageView cardImage) {
        final boolean openComplete = item.hasUrl();
        if (openComplete) {
            final Activity activity = getActivity();
            if (activity != null) {
                adapter.setOnItemClickObserver(null);
                ListDetailsActivity.start(activity, cardImage, item.getPage().id, false, item.getCoverUrl());
            }
        }
    }

    /**
     * The data source is replaced only on a completed request, but onDataLoaded runs either way,
     * so loading also finishes on failure.
     */
    protected void handleListResponse(ApiRequest request, SuggestListsModel result) {
        if (request.isCompleted()) {
            setDataSource(result.lists);
        }

        onDataLoaded();
    }
}
