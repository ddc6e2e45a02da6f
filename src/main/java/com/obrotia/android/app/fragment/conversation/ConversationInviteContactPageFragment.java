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
        // The tab is stored by enum ordinal, so reordering the ComposeTab constants changes which
        // tab saved arguments map to.
        args.putInt(KEY_CONTACT_TYPE, tabEnum.ordinal());
        f.setArguments(args);
        return f;
    }

    @Override protected void loadContacts() {
        // Returns early after destruction so a late load does not touch the adapter.
        if (isDestroyed()) {
            return;
        }

        ContactManager contactManager = ContactManager.getInstance();
        PagedList<SuConversationParticipant> participants
            = parentFragment.getConversation().getParticipants();
        // Only the STUMBLERS tab fills the adapter, with contacts narrowed by the conversation's
        // current participants. Other tabs are left unchanged.
        switch (contactType) {
            case STUMBLERS:
                contactAdapter.setContacts(contactManager.getRecentStumblers(participants),
                    contactManager.getStumblerContacts(participants));
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean hasContacts() {
        // Contacts count as available only for a valid conversation on the STUMBLERS tab, and only
        // once stumblers have loaded.
        if (parentFragment.getConversation().isValid()) {
            switch (contactType) {
                case STUMBLERS:
                    return ContactManager.getInstance().isStumblersLoaded();
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
