package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.InterestListItem;
import com.obrotia.android.app.listitems.InterestListItem.InterestListHolder;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;
import java.util.HashSet;

/**
 * List of interest adapter.
 *
 */
public class InterestListAdapter extends SuCollectionAdapter<SuTopic> {

    // collection of selected positions
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();

    // State to view relationship.
    private HashMap<String, InterestListHolder> viewsByKey = new HashMap<String, InterestListHolder>();

    // observer to handle clicks for selection mode
    private OnListItemClickObserver<InterestListHolder> clickObserver = new OnListItemClickObserver<InterestListHolder>() {
        // Here the checkbox state is the selection flag. Clicks count only while it is visible;
        // selectionMode is not read.
        @Override
        public void onItemClick(InterestListHolder data) {
            // if adapter is in selection mode
            if(data.checkBox != null && data.checkBox.getVisibility() == View.VISIBLE) {
                // Set checker state to it's opposite
                data.checkBox.setChecked(!data.checkBox.isChecked());
                 // add/remove state(s) to/from the update broadcast
                if(data.checkBox.isChecked()) {
                    // data.state is the position that bindItem stored.
                    selectedPositions.add(data.state);
                }else {
                    selectedPositions.remove(data.state);
                }
            }
        }
    };

    // Context to use when creating new instance of InterestList
    private Context context;

    // Item that creates/binds model and view for this list item
    private InterestListItem listItem = new InterestListItem();

    // boolean value which is used to store state whether adapter is in selection mode or not
    private boolean selectionMode;

    // boolean value which is used to store whether the info view is shown or not
    private boolean checkmarksVisible;

    // Constructor
    public InterestListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get interest at given position
     */
    public SuTopic getInterest(int position){ return getDataSource().get(position); }

    /**
     * Sets adapter to a Selection mode
     * @param value <b>true</b> to turn selection mode on, <b>false</b> to disable
     */
    public void setSelectionMode(boolean value){
        selectionMode = value;
    }

    /**
     * Sets whether the info view of each item is shown
     * @param value <b>true</b> to show it, <b>false</b> to hide it
     */
    public void setCheckmarksVisible(boolean value){
        // Rows already drawn are not changed; the value applies on the next bind.
        checkmarksVisible = value;
    }

    @Override
    public SuTopic getModel(int position) {
        return getInterest(position);
    }

    @Override
    public Object getItem(int position) {
        return getInterest(position);
    }

    @Override
    public void setDataSource(PagedList<SuTopic> dataSource) {
        // Passing the same list keeps the selection. A different list clears it, because the
        // stored positions point into the old list.
        if (this.dataSource != dataSource) {
            super.setDataSource(dataSource);
            selectedPositions.clear();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Get data for given position
        // Data is likely to be null in scrolling cases, so we are expecting it on those cases
        SuTopic topicSummary = dataSource.get(i);
        // Create model
        ModelPageSummary model = new ModelPageSummary(topicSummary);
        // Init view
        convertView = listItem.createView(context, convertView, parent, model);
        // Bind model
        InterestListHolder holder = (InterestListHolder) listItem.bindModel(context, convertView, model);
        // Set tap listener
        listItem.setListener(clickObserver);
        // Bind item
        bindItem(holder, i);

        // A null entry means position i is not loaded yet. The row is still returned, and its page
        // is requested.
        if (topicSummary == null) {
            requestPage(SUPrefs.fromHighNibble(i));
        }

        return convertView;
    }

    /**
     * Here all actions which should happen after model binding are happening
     */
    private void bindItem(InterestListHolder holder, int i) {
        // Retrieve model from holder
        ModelPageSummary model = (ModelPageSummary) holder.model;
        // Set state
        holder.state = i;
        // Add holder to collection
        viewsByKey.put(model.getName(), holder);
        // If adapter isn't in selection mode - set checkbox visibility to INVISIBLE, otherwise check it depending on if it is selected
        if(!selectionMode){
            // INVISIBLE keeps the checkbox's space, so the row layout does not shift between
            // modes.
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
           holder.checkBox.setVisibility(View.VISIBLE);
           // Checker to check item or no
           holder.checkBox.setChecked(selectedPositions.contains(i));
        }
        // infoView is shown or hidden here depending on checkmarksVisible.
        if (!checkmarksVisible) {
            holder.infoView.setVisibility(View.INVISIBLE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method which returns HashMap of selected interests which are represeneted by its names as keys
     *
     * @return - HashMap of selected interests
     */
    public HashMap<String, SuTopic> getSelectedInterests() {

        // This local map hides nothing but shares the field name pattern of the grid adapter. Keys
        // are topic names, so duplicate names collapse to one entry.
        HashMap<String, SuTopic> selectedInterests = new HashMap<String, SuTopic>();

        // Key which is used to save checked items
        String key;

        // Iterate through selected positions and add the interests at those positions
        for (Integer i : selectedPositions) {
            // set key for current position in adapter
            key = dataSource.get(i).name;
           // Add interest mapped by its name
            selectedInterests.put(key, dataSource.get(i));
        }

        return selectedInterests;
    }
}
