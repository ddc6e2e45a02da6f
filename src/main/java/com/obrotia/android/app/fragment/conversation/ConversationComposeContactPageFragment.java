/*
 * Compose-screen contact page whose list is filled from ContactManager. newInstance stores the
 * ComposeTab ordinal that the base onCreate turns back into contactType, and both loadContacts and
 * hasContacts pick their ContactManager data by that type.
 */
package com.obrotia.android.app.fragment.conversation;

import android.os.Bundle;

import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.util.ContactManager;

public class ConversationComposeContactPageFragment extends BaseConversationContactPageFragment {

    public static ConversationComposeContactPageFragment newInstance(ComposeTab type) {
        ConversationComposeContactPageFragment contactFragment = new ConversationComposeContactPageFragment();

        Bundle args = new Bundle();
        // The ordinal is read back as an index into ComposeTab.values().
        args.putInt(KEY_CONTACT_TYPE, type.ordinal());
        contactFragment.setArguments(args);
        return contactFragment;
    }

    @Override
    protected void loadContacts() {
        // Nothing is loaded once the fragment is destroyed.
        if (isDestroyed()) {
            return;
        }
        ContactManager manager = ContactManager.getInstance();
        switch (contactType) {
            case STUMBLERS:
                // Each tab gets its recent contacts together with its full list.
                contactAdapter.setContacts(manager.getRecentStumblerContactsList(), manager.getMutualStumblerContacts());
                break;
            case EMAIL:
                contactAdapter.setContacts(manager.getRecentEmailContactsList(), manager.getEmailContactsList());
                break;
        }
    }

    @Override
    protected boolean hasContacts() {
        // Stumblers count once loaded, e-mail contacts once both kinds are loaded.
        boolean hasContacts = false;
        switch (contactType) {
            case STUMBLERS:
                hasContacts = ContactManager.getInstance().isStumblersLoaded();
                break;
            case EMAIL:
                hasContacts = ContactManager.getInstance().isLoaded();
                break;
        }
        return hasContacts;
    }
}
