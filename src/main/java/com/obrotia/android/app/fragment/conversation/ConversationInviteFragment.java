package com.obrotia.android.app.fragment.conversation;

import android.app.FragmentManager;

import com.obrotia.android.app.R;
import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentPagerTabAdapter;

public class ConversationInviteFragment extends BaseConversationContactFragment {

    private static final String TAG4 = "ConversationInviteFragment";

    public ConversationInviteFragment() {
        super();
    }

    @Override
    protected FragmentPagerTabAdapter createPagerAdapter() {
        // The adapter is created once and reused, because refreshContacts iterates its
        // pageFragments.
        if (pagerAdapter == null) {
            pagerAdapter = new InvitePagerAdapter(fragmentManager);
        }
        return pagerAdapter;
    }

    @Override
    protected void onConversationLoaded() {
        SuLog.infoIf(false, TAG4, "onConversationLoaded");
        // Contact loading starts only after the conversation has loaded, because the invite pages
        // read its participants to build their lists.
        if(ContactManager.getInstance().isLoaded()) {
            fetchObserver.refresh();
        } else {
            ContactManager.getInstance().setListener(fetchObserver);
            ContactManager.getInstance().fetchContacts();
        }
    }

    @Override
    protected void onConversationError() {
        SuLog.infoIf(false, TAG4, "onConversationError");
        // The activity closes if the conversation fails to load.
        activity.finish();
    }

    @Override
    protected void loadContacts() {
        // This only logs. Unlike compose, this screen has no header to collapse.
        SuLog.infoIf(false, TAG4, "onContactsClicked");
    }

    @Override
    protected void refreshContacts() {
        SuLog.infoIf(false, TAG4, "onContactsLoaded");

        ContactManager contactManager = ContactManager.getInstance();
        recipientAdapter.setItems(contactManager.getStumblerUsers());
        recipientAdapter.notifyDataSetChanged();

        BaseConversationContactPageFragment pageFragment;

        // Refresh all list
        for (int i = 0; i < pagerAdapter.pageFragments.size(); i++) {
            pageFragment = pagerAdapter.pageFragments.get(i);

            if (pageFragment != null) {
                pageFragment.onContactsLoaded();
            } else {
                SuLog.infoIf(false, TAG4, "*** Fragment is NULL!");
            }
        }
    }

    @Override
    protected void sendMessage() {
        // No request is sent from here. Every send attempt shows the invalid-contact toast.
        SuLog.infoIf(false, TAG4, "doSend");
        SuLog.infoIf(false, TAG4, "*** composeData is NULL or empty! Ignored.");
        ToastUtil.showLongToastResource(R.string.conversation_invalid_contact_error);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_invite;
    }

    private class InvitePagerAdapter extends BaseConversationContactFragment.ContactPagerAdapter {

        public InvitePagerAdapter(FragmentManager fm) {
            super(fm);

            // The invite pager has a single page, the STUMBLERS tab.
            pageFragments.add(ConversationInviteContactPageFragment.newInstance(ComposeTab.STUMBLERS));
        }
    }
}
