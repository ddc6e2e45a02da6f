/*
 * Base for grids of interest topics. It holds the adapter, the grid and the topic list, and it
 * requires the host activity to implement ListChangeListener. Item clicks, saves and resets are
 * all reported to that host. Subclasses build the grid in setupViews. saveInterests sends the
 * chosen map through ModelCurrentUser and, unless the fragment is read-only or destroyed, reloads
 * the logged-in user's interests into the adapter before it notifies the host.
 */
package com.obrotia.android.app.fragment.interests;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.InterestGridAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.ItemChangeListener;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;

abstract public class BaseGridInterestFragment extends BaseFragment {
    private static final String LOG_TAG = "BaseGridInterestFragment";

    public InterestGridAdapter adapter;
    protected GridView gridView;
    protected PagedList<SuTopic> interestCollection;

    /**
     * Starts as NO_OP, so any call made before onAttach reaches a no-op listener rather than null.
     */
    protected ListChangeListener interestsListener = ListChangeListener.NO_OP;
    protected boolean readOnly = false;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gridview_collection_base;
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time, with a message naming
        // the activity.
        try {
            interestsListener = (ListChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInterestsSelectedListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setRetainInstance(true);
    }

    protected OnListItemClickObserver<InterestGridItem.InterestGridHolder> itemClickObserver = new OnListItemClickObserver<InterestGridItem.InterestGridHolder>() {
        @Override
        public void onItemClick(InterestGridItem.InterestGridHolder holder) {
            SuLog.infoIf(false, LOG_TAG, "onListItemClicked: " + holder.titleView.getText());
            // Clicks are only passed on to the host; this class keeps no selection state.
            interestsListener.onItemAdded(holder);
        }
    };

    public void saveInterests(HashMap<String, SuTopic> interests) {
        SuLog.infoIf(false, LOG_TAG, "saveInterests");
        ModelCurrentUser.getInstance().updateInterests(new ItemChangeListener() {
            @Override
            public void onCardChanged(ApiRequest request, SuDataModelSuccess dataModel, ListChangeListener.ChangeType type, int position) {
                // The reload touches the adapter, so it is skipped when the fragment is destroyed
                // or read-only. The host is told about the change in every case.
                if (!isDestroyed()) {
                    if (!readOnly) {
                        try {
                            // With no logged-in user or no adapter, the NullPointerException is
                            // caught and only logged, and the grid keeps its old data.
                            interestCollection = Registry.apiClient.loggedInUser.getInterests();
                            adapter.setDataSource(interestCollection);
                            adapter.notifyDataSetChanged();
                        } catch (NullPointerException npe) {
                            SuLog.infoIf(false, LOG_TAG, "unable to update interests");
                        }
                    }
                }
                interestsListener.onItemChanged(type, position);
            }

            @Override
            public void onReset() {
                interestsListener.onCleared();
            }
        }, interests);
    }

    public void setInterestCollection(PagedList<SuTopic> collection) {
        SuLog.infoIf(false, LOG_TAG, "setInterestCollection");
        // Only stores the list. The add-more subclass binds it to the adapter in setupInterests.
        this.interestCollection = collection;
    }

}
