package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.listitems.InterestGridItem.InterestGridHolder;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Interest Grid adapter.
 * 
 */
public class InterestGridAdapter extends SuCollectionAdapter<SuTopic> {

    // collection of selected positions
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();

    // State to view relationship.
    private HashMap<String, InterestGridHolder> viewsByKey = new HashMap<String, InterestGridHolder>();

    // observer to handle clicks for selection mode
    private OnListItemClickObserver<InterestGridHolder> clickObserver = new OnListItemClickObserver<InterestGridHolder>() {
        // Clicks change selection only in selection mode and only when the holder has a checker.
        // The checker's visibility is the selection flag: VISIBLE means selected.
        @Override
        public void onItemClick(InterestGridHolder data) {
            // if adapter is in selection mode
            if(data.checkerView != null && selectionMode) {
                // add/remove state(s) to/from the update broadcast
                if(data.checkerView.getVisibility() == View.GONE){
                    // Selecting swaps the shadow for the checker and records the position that
                    // bindItem stored in data.state.
                    data.checkerView.setVisibility(View.VISIBLE);
                    data.shadowView.setVisibility(View.GONE);
                    selectedPositions.add(data.state);
                }else {
                    // Deselecting also drops entries with this page's name from selectedInterests.
                    // Otherwise bindItem would mark the position selected again on the next bind.
                    data.checkerView.setVisibility(View.GONE);
                    data.shadowView.setVisibility(View.VISIBLE);
                    selectedPositions.remove(data.state);
                    // Remove item from passed in array
                    ModelPageSummary model = (ModelPageSummary) data.model;
                    // A null or empty selectedInterests list skips the name matching.
                    if (selectedInterests != null && selectedInterests.getSize() != 0) {
                        for (int j = 0; j < selectedInterests.getSize(); j++) {
							if (model.getPage().name.equals(selectedInterests.get(j).name)) {
								selectedInterests.removeAt(j);
								j--;
							}

                        }
                    }
                }
            }

            // if external click listener isn't null - notify it about this action
            if(onItemClickObserver != null){
                // The outside observer hears every click, whether or not selection mode is on.
                onItemClickObserver.onItemClick(data);
            }
        }
    };

    // List of Interests
    private PagedList<SuTopic> selectedInterests;

    // Context to use when creating new view for list item
    private Context context;

    // Item that creates/binds model and view for this list item
    private InterestGridItem gridItem = new InterestGridItem();

    // listener for user interaction with InterestGridItem
    private OnListItemClickObserver<InterestGridHolder> onItemClickObserver;

    // boolean value which is used to store state whether adapter is in selection mode or not
    private boolean selectionMode;

    // Constructor
    public InterestGridAdapter(Context context) {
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
        // Rows already drawn keep their look; the new mode applies when a row is next bound.
        selectionMode = value;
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
        convertView = gridItem.createView(context, convertView, parent, model);
        // Bind model
        InterestGridHolder holder = (InterestGridHolder) gridItem.bindModel(context, convertView, model);
        // Set click listener for selector logic
        gridItem.setListener(clickObserver);
        // Bind item
        bindItem(holder, i);

        // A null entry means position i is not loaded yet. The row is still built from a null
        // topic and returned, and the page for it is requested.
        if (topicSummary == null) {
            requestPage(SUPrefs.fromHighNibble(i));
        }

        return convertView;
    }

    /**
     * Here all actions which should happen after model binding are happening
     */
    private void bindItem(InterestGridHolder holder, int i) {
        // Retrieve model from holder
        ModelPageSummary model = (ModelPageSummary) holder.model;
        // Set state
        holder.state = i;
        // Add holder to collection
        viewsByKey.put(model.getName(), holder);
        // If adapter isn't in selection mode - set checker visibility to GONE, otherwise show/hide checker depending on if it is selected
        if(!selectionMode) {
            // Outside selection mode the checker is always hidden and the shadow is left as the
            // item set it.
            holder.checkerView.setVisibility(View.GONE);
        } else {
            // If that item is already been selected, we want to see as a selected and colored view
			if (selectedInterests != null && selectedInterests.getSize() != 0) {
				// A preset interest counts as selected once a row with its name is bound. Rows
				// never bound do not appear in getSelectedInterests.
				for (int j = 0; j < selectedInterests.getSize(); j++) {
					if (model.getPage().name.equals(selectedInterests.get(j).name)) {
						selectedPositions.add(i);
					}
				}
			}
            // holder.state was set to i above, so this checks the current position.
            if(selectedPositions.contains(holder.state)) {
                holder.checkerView.setVisibility(View.VISIBLE);
                holder.shadowView.setVisibility(View.GONE);
            }
            else {
               holder.checkerView.setVisibility(View.GONE);
               holder.shadowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets listener for user interaction with InterestGridItem. Fired when item is clicked
     */
    public void setOnItemClickObserver(OnListItemClickObserver<InterestGridHolder> onItemClickObserver){
        this.onItemClickObserver = onItemClickObserver;
    }
    /**
     * Method which returns HashMap of selected interests which are represeneted by its names as keys
     *
     * @return - HashMap of selected interests
     */
    public HashMap<String, SuTopic> getSelectedInterests() {

        // This local map hides the selectedInterests field. Keys are topic names, so two selected
        // positions with the same name give one entry.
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

    /**
     * The list is kept by reference, so deselecting a row removes entries from the caller's list.
     */
    public void setSelectedInterests(PagedList<SuTopic> selected) {
        selectedInterests = selected;
    }
}
