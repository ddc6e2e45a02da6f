package com.obrotia.android.app.fragment.conversation;

import android.os.Bundle;

import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.util.ContactManager;

public class ConversationComposeContactPageFragment extends BaseConversationContactPageFragment {

    public static ConversationComposeContactPageFragment newInstance(ComposeTab type) {
        ConversationComposeContactPageFragment contactFragment = new ConversationComposeContactPageFragment();

        Bundle args = new Bundle();
        // The tab is stored as its ordinal, which onCreate maps back through ComposeTab.values(),
        // so reordering ComposeTab changes which tab saved arguments refer to.
        args.putInt(KEY_CONTACT_TYPE, type.ordinal());
        contactFragment.setArguments(args);
        return contactFragment;
    }

    @Override
    protected void loadContacts() {
        // Returns early when destroyed so no adapter update reaches a released list.
        if (isDestroyed()) {
            return;
        }
        ContactManager manager = ContactManager.getInstance();
        switch (contactType) {
            case STUMBLERS:
                contactAdapter.setContacts(manager.getRecentStumblerContactsList(), manager.getMutualStumblerContacts());
                break;
        }
    }

    @Override
    protected boolean hasContacts() {
        // Only STUMBLERS can report true; every other tab stays in the loading state.
        boolean hasContacts = false;
        switch (contactType) {
            case STUMBLERS:
                hasContacts = ContactManager.getInstance().isStumblersLoaded();
                break;
        }
        return hasContacts;
    }
}
