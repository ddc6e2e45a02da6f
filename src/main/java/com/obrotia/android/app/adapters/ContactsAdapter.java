package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.ContactItem;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.SuLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter for the contacts list.  
 * 
 *
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    
    private static final String TAG = "c";

    /** The list of ModelContacts in the adapter */
    private List<ModelContact> contacts = new ArrayList<ModelContact>();
    /** The list of contacts that the user has contacted recently */
    private List<ModelContact> recentContacts = new ArrayList<ModelContact>();
    /** The positions in the list that have a checkmark displayed */
    private HashSet<Integer> checkedPositions = new HashSet<Integer>();

    /** The set of contacts that have been checked by the user */
    private HashSet<ModelContact> selectedContacts = new HashSet<ModelContact>();
    
    private Context context;
    
    private ContactItem contactItem;
    private OnListItemClickObserver<ContactItem.ContactItemHolder> itemClickObserver;

    /** Forwards clicks on contact items to the registered observer */
    private OnListItemClickObserver<ContactItem.ContactItemHolder> contactClickObserver = new OnListItemClickObserver<ContactItem.ContactItemHolder>() {
        @Override
        public void onItemClick(ContactItem.ContactItemHolder holder) {
            SuLog.infoIf(false, TAG, "onListItemClicked");
            if (itemClickObserver != null) {
                itemClickObserver.onItemClick(holder);
            }
        }
    };

    private int[] sectionStarts;
    private Character[] sectionLetters;

    public ContactsAdapter(Context context) {
        this.context = context;
        contactItem = new ContactItem();
    }

    public void setContacts(List<ModelContact> recent, List<ModelContact> others) {
        recentContacts = recent;

        contacts = new ArrayList<ModelContact>();
        contacts.addAll(recent);
        contacts.addAll(others);

        checkedPositions.clear();
        for (ModelContact selected : selectedContacts) {
            checkedPositions.addAll(findPositions(selected));
        }
        
        sectionStarts = computeSectionStarts();
        sectionLetters = computeSectionLetters();
        notifyDataSetChanged();
    }
    
    private int[] computeSectionStarts() {
        List<Integer> sectionStarts = new ArrayList<Integer>();
        
        // case of empty or deformed contact lists
        if (contacts.size() == 0 || recentContacts.size() > contacts.size()) {
            return new int[] {};
        } 

        // the first section (Recents) always starts at position zero
        sectionStarts.add(0);
        
        // if the Recents section is not empty
        if (recentContacts.size() > 0) {
            sectionStarts.add(recentContacts.size());
        }

        // the current section header
        int pos = recentContacts.size();
        // When every contact is recent there is no letter section to start.
        char cur = pos < contacts.size() ? contacts.get(pos).getDisplayName().toUpperCase().charAt(0) : 0;
        for (pos = pos + 1; pos < contacts.size(); pos++) {
            if (contacts.get(pos).getDisplayName().toUpperCase().charAt(0) != cur) {
                cur = contacts.get(pos).getDisplayName().toUpperCase().charAt(0);
                sectionStarts.add(pos);
            }
        }
               
        int[] sectionStartsArray = new int[sectionStarts.size()];
        for (int i = 0; i < sectionStarts.size(); i++) {
            sectionStartsArray[i] = sectionStarts.get(i);
        }
        
        return sectionStartsArray;
    }

    private Character[] computeSectionLetters() {
        Character[] sectionLetters = new Character[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            if (sectionStarts[i] < contacts.size()) {
                sectionLetters[i] = contacts.get(sectionStarts[i]).getDisplayName().toUpperCase().charAt(0);
            }
        }
        return sectionLetters;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ModelContact getContact(int pos) {
        return contacts.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelContact contact = getContact(position);
        View view = contactItem.createView(context, convertView, parent, contact);
        ContactItem.ContactItemHolder holder = (ContactItem.ContactItemHolder) contactItem.bindModel(context, view, contact);
        contactItem.setListener(contactClickObserver);
        holder.avatarState = position;
        updateCheckmark(holder, position);
        return view;
    }

    private void updateCheckmark(ContactItem.ContactItemHolder holder, int position) {
        if (isChecked(position)) {
            holder.identifierView.setVisibility(View.VISIBLE);
        } else {
            holder.identifierView.setVisibility(View.GONE);
        }
    }

    public boolean isChecked(int position) {
        return checkedPositions.contains(position);
    }

    public void setItemClickObserver(OnListItemClickObserver<ContactItem.ContactItemHolder> observer) {
        itemClickObserver = observer;
    }

    public void toggleChecked(List<Integer> position) {
        for (int pos : position) {
            if (checkedPositions.contains(pos)) {
                checkedPositions.remove(pos);
            } else {
                checkedPositions.add(pos);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Toggles the selection of a ModelContact
     * @param contact
     * @return the number of selected contacts 
     */
    public int toggleSelection(ModelContact contact) {
        if (selectedContacts.contains(contact)) {
            selectedContacts.remove(contact);
        } else {
            selectedContacts.add(contact);
        }
        toggleChecked(findPositions(contact));
        
        return selectedContacts.size();
    }

    /** 
     * Gets the position or positions of a contact in the list of contacts, no matter
     * where in the list they are located.
     * The list holds the recent contacts followed by the others, so a contact
     * may appear more than once and toggling it needs to check/uncheck all of them.
     * 
     * @param contact - ModelContact that is being added or removed
     * 
     * @return - a list containing entries for all instances of the contact in the
     *  contact list.
     */
    public List<Integer> findPositions(ModelContact contact) {
        List<Integer> positions = new ArrayList<Integer>();
        // if the contact is null, don't search
        if (contact == null) {
            return positions;
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).equals(contact)) {
                positions.add(i);
            }
        }
        return positions;
    }

    public HashSet<ModelContact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflate the view if it is empty (Views are using recycling)
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_header, parent, false);
        }

        // the section headings
        TextView text = (TextView) convertView.findViewById(R.id.header_text);

        if (position < recentContacts.size()) {
            text.setText(context.getString(R.string.compose_list_recent));
        } else {
            text.setText(String.valueOf(contacts.get(position).getDisplayName().toUpperCase().charAt(0))); 
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        if (position < recentContacts.size()) {
            return 0;
        }
        
        return contacts.get(position).getDisplayName().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionStarts.length == 0) {
            return 0;
        }
        
        if (sectionIndex >= sectionStarts.length) {
            sectionIndex = sectionStarts.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }
}
