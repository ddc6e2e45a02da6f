/*
 * A contact page for inviting people into an existing conversation, one instance per tab.
 * newInstance stores the tab in the arguments, loadContacts fills the adapter with the recent and
 * full lists for that tab, and hasContacts tells whether those lists are ready.
 */
package com.obrotia.android.app.fragment.conversation;

import android.os.Bundle;

import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.util.paging.PagedList;

public class ConversationInviteContactPageFragment extends BaseConversationContactPageFragment {

    public static ConversationInviteContactPageFragment newInstance(ComposeTab tabEnum) {
        ConversationInviteContactPageFragment f = new ConversationInviteContactPageFragment();
        Bundle args = new Bundle();
        // The ordinal is stored rather than the enum, so the argument is a plain int, and
        // reordering ComposeTab changes the value stored for a tab.
        args.putInt(KEY_CONTACT_TYPE, tabEnum.ordinal());
        f.setArguments(args);
        return f;
    }

    @Override protected void loadContacts() {
        // A destroyed page returns before touching its adapter.
        if (isDestroyed()) {
            return;
        }

        ContactManager contactManager = ContactManager.getInstance();
        // Read from the parent's conversation; only the STUMBLERS case uses it.
        PagedList<SuConversationParticipant> participants
            = parentFragment.getConversation().getParticipants();
        // The STUMBLERS tab lists contacts narrowed by the conversation's current participants,
        // the EMAIL tab the address book's e-mail contacts.
        switch (contactType) {
            case STUMBLERS:
                contactAdapter.setContacts(contactManager.getRecentStumblers(participants),
                    contactManager.getStumblerContacts(participants));
                break;
            case EMAIL:
                contactAdapter.setContacts(contactManager.getRecentEmailContactsList(),
                    contactManager.getEmailContactsList());
                break;
            // Any other tab value leaves the adapter unchanged.
            default:
                break;
        }
    }

    @Override
    protected boolean hasContacts() {
        // Contacts count as available only for a valid conversation: stumblers once they have
        // loaded, e-mail contacts once both kinds have.
        if (parentFragment.getConversation().isValid()) {
            switch (contactType) {
                case STUMBLERS:
                    return ContactManager.getInstance().isStumblersLoaded();
                case EMAIL:
                    return ContactManager.getInstance().isLoaded();
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
