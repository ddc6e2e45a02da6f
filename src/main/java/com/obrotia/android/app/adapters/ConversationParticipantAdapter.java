/*
 * Feeds a list of participant models to a list view, handing all row creation and binding to one
 * shared ConversationParticipantItem. setItems swaps in the caller's list and refreshes the view.
 * setListener passes the listener to that shared item, so every row uses the same listener.
 * getView looks up the participant at the position, lets the item create or reuse a row from
 * convertView, then binds the participant to it.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrotia.android.app.interfaces.ActionEventListener;
import com.obrotia.android.app.listitems.conversations.ConversationParticipantItem;
import com.obrotia.android.app.model.ParticipantModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for conversation participants.
 */
public class ConversationParticipantAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private List<ParticipantModel> items = new ArrayList<>();
    private Context context;
    private ConversationParticipantItem participantItem;

    @Override
    public Object getItem(int position) {
        return getParticipant(position);
    }

    public ConversationParticipantAdapter(Context context) {
        this.context = context;
        this.participantItem = new ConversationParticipantItem();
    }

    public void setItems(List<ParticipantModel> participantModels) {
        // Keeps the caller's list reference. It must not be null, since getCount calls size on it.
        items = participantModels;
        notifyDataSetChanged();
    }

    public void setListener(ActionEventListener itemSelectedListener) {
        participantItem.setListener(itemSelectedListener);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id points to a different participant once setItems
        // changes the list.
        return position;
    }

    public ParticipantModel getParticipant(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ParticipantModel item = getParticipant(position);
        // createView receives convertView, so the item decides whether to reuse the recycled row;
        // binding follows as a separate step.
        View view = participantItem.createView(context, convertView, parent, item);
        participantItem.bindModel(context, view, item);
        return view;
    }
}
