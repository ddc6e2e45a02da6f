/*
 * One page of the contact pager, listing contacts of one ComposeTab type in a sticky-header list
 * with an error and empty panel. onAttach finds the parent contact fragment by its container id,
 * and onCreate reads the tab type from the arguments. setupViews then builds the list and shows
 * either the loaded state or a loading message, depending on hasContacts. Tapping a contact
 * toggles it in the adapter and asks the parent to show or hide its message bar; an e-mail contact
 * is first reduced to one chosen address. Subclasses decide when contacts count as available and
 * how the adapter is filled.
 */
package com.obrotia.android.app.fragment.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.ContactsAdapter;
import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.ContactItem;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base for modular page logic. Page types can be specified via KEY_CONTACT_TYPE argument.
 */
public abstract class BaseConversationContactPageFragment extends BaseFragment {

    private final static String TAG = "BaseConversationContactPageFragment";

    public static final String KEY_CONTACT_TYPE = BaseConversationContactPageFragment.class
            .getCanonicalName() + ".KEY_CONTACT_TYPE";

    protected ComposeTab contactType;

    protected StickyListHeadersListView contactsListView;
    protected ContactsAdapter contactAdapter;

    protected ImageView errorImage;
    protected TextView errorText;
    protected View errorLayout;

    protected BaseConversationContactFragment parentFragment;

    @Override
    public void onAttach(Activity activity) {
        SuLog.debug(false, TAG, "onAttach");
        super.onAttach(activity);

        // The parent is looked up through the activity's fragment manager, so it must be the
        // fragment in R.id.fragment_contacts; a cast failure is rethrown with a message naming the
        // required type.
        try {
        parentFragment = (BaseConversationContactFragment) getActivity()
                    .getFragmentManager().findFragmentById(R.id.fragment_contacts);
        } catch (ClassCastException ex) {
            throw new ClassCastException("ParentFragment must be BaseConversationContactFragment.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.debug(false, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The argument holds a ComposeTab ordinal, and a missing key gives 0, the first value.
            // Without any arguments contactType stays null and onContactsLoaded ignores its calls.
            contactType = ComposeTab.values()[args.getInt(KEY_CONTACT_TYPE, 0)];
        }
        if (contactType != null) {
            SuLog.debug(false, TAG, "*** mType: " + contactType.name());
        }
    }

    @Override
    public void setupViews() {
        SuLog.debug(false, TAG, "onPostViewCreated: " + contactType.name());

        contactAdapter = new ContactsAdapter(activity);
        contactAdapter.setItemClickObserver(itemClickObserver);
        contactsListView = (StickyListHeadersListView) findView(R.id.contacts_listview);
        contactsListView.setAdapter(contactAdapter);

        errorImage = (ImageView) findView(R.id.contacts_error_image);
        errorText = (TextView) findView(R.id.contacts_error_text);
        errorLayout = findView(R.id.contacts_error_layout);

        // hasContacts picks the starting state: contacts already available are shown at once,
        // otherwise the loading message stays until onContactsLoaded is called.
        if (hasContacts()) {
            onContactsLoaded();
        } else {
            onContactsLoading();
        }
    }

    private void onContactsLoading() {
        SuLog.debug(false, TAG, "onContactsLoading: " + contactType.name());
        showContactLoading();
    }

    /**
     * Public so it can be called once contact data arrives; it only acts when a contact type has
     * been read in onCreate.
     */
    public void onContactsLoaded() {
        if (contactType != null) {
            SuLog.debug(false, TAG, "onContactsLoaded: " + contactType.name());
            switch (contactType) {
                // With no mutual stumblers the empty view is shown and nothing is loaded; e-mail
                // contacts are loaded either way, over the empty view when there are none.
                case STUMBLERS:
                    if (ContactManager.getInstance().getMutualStumblerContacts().isEmpty()) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        loadContacts();
                    }
                    break;
                case EMAIL:
                    showEmptyView(ContactManager.getInstance().getEmailContactsList().isEmpty());
                    loadContacts();
                    break;
            }
        } else {
            SuLog.debug(false, TAG, "onContactsLoaded - Ignored. Fragment not yet attached.");
        }
    }

    protected void showContactLoading() {
        SuLog.debug(false, TAG, "showContactLoading");
        // Loading reuses the error panel, showing a loading text in place of the list.
        errorLayout.setVisibility(View.VISIBLE);
        contactsListView.setVisibility(View.GONE);
        errorText.setText(getString(R.string.conversation_contacts_loading));
    }

    protected void showEmptyView(boolean empty) {
        // Skipped once the fragment is destroyed, since the views it touches are gone.
        if (isDestroyed()) {
            return;
        }
        SuLog.debug(false, TAG, "displayEmptyView: " + empty);
        if (empty) {
            errorLayout.setVisibility(View.VISIBLE);
            contactsListView.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            contactsListView.setVisibility(View.VISIBLE);
        }

        // The image and the tab-specific text are set even when the panel is hidden, so the panel
        // is ready the next time it is shown.
        errorImage.setImageResource(R.drawable.ic_sadface);

        switch (contactType) {
            case STUMBLERS:
                errorText.setText(getString(R.string.conversation_contacts_stumblers_empty));
                break;
            case EMAIL:
                errorText.setText(getString(R.string.conversation_contacts_email_empty));
                break;
        }
    }

    private OnListItemClickObserver<ContactItem.ContactItemHolder> itemClickObserver
            = new OnListItemClickObserver<ContactItem.ContactItemHolder>() {
        @Override
        public void onItemClick(ContactItem.ContactItemHolder holder) {
            // The parent is told of the click before the selection changes, and holder.avatarState
            // is used as the adapter position of the clicked contact.
            parentFragment.onContactsClicked();
            SuLog.debug(false, TAG, "onListItemClicked: " + holder.avatarState);
            selectContact(holder.avatarState);
        }
    };

    private void selectContact(int position) {
        SuLog.debug(false, TAG, "selectContact: " + position);
        final ModelContact contact = contactAdapter.getContact(position);
        // Recent and stumbler contacts toggle at once; an e-mail contact needs one address chosen
        // first, and one with no addresses is ignored.
        switch (contact.getSource()) {
            case RECENT:
            case STUMBLER:
                int selectionCount = contactAdapter.toggleSelection(contact);
                // The message bar follows the selection count: 1 selected shows it, and 0 hides
                // it.
                if (selectionCount > 0) {
                    parentFragment.setMessageLayoutVisibility(View.VISIBLE);
                } else {
                    parentFragment.setMessageLayoutVisibility(View.GONE);
                }
                break;
            case EMAIL:
                List<String> emails = contact.getAddresses();
                if (emails != null && !emails.isEmpty()) {
                    int emailNum = emails.size();
                    // A single address is used directly, without asking.
                    if (emailNum == 1) submitItem(0, contact);
                    else {

                        final com.cocosw.bottomsheet.BottomSheet.Builder sheet =
                                new com.cocosw.bottomsheet.BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog_List);
                        // Each sheet entry gets its address index as id, and the tapped entry's
                        // value comes back as which and is passed to submitItem.
                        for (int i = 0; i < emailNum; i++) {
                            sheet.sheet(i, getDrawableById(R.drawable.ic_bottomsheet_email), emails.get(i));
                        }

                        sheet.listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitItem(which, contact);
                            }
                        });
                        sheet.show();
                    }
                }
                break;
        }
    }

    private void submitItem(int index, ModelContact contact) {
        SuLog.debug(false, TAG, "submitItem: " + index);
        // The contact is selected with the chosen address only.
        ModelContact chosen = ModelContact.copyAsRecent(contact);
        // Example: addresses [a, b] with index 1 give a copy holding [b]. The ArrayList wrapper
        // keeps the list modifiable, which Collections.singletonList is not.
        chosen.setAddresses(new ArrayList<String>(Collections.singletonList(contact.getAddresses().get(index))));
        int selectionCount = contactAdapter.toggleSelection(chosen);
        parentFragment.setMessageLayoutVisibility(selectionCount > 0 ? View.VISIBLE : View.GONE);
    }

    // abstract

    protected abstract boolean hasContacts();

    /**
     * Fills contactAdapter for contactType; it is called from onContactsLoaded when there is
     * something to show.
     */
    protected abstract void loadContacts();

    // base

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_contact;
    }
}
