/*
 * Lets the user add contacts to an existing conversation. Contact loading starts only after the
 * conversation has loaded, either by notifying fetchObserver at once or by registering it and
 * fetching, and refreshContacts then updates the recipient adapter and every page. sendMessage
 * merges the selections of all pages and calls inviteToConversation with conversationId; on
 * success it shows a toast, sets RESULT_OK and finishes the activity, and on failure it shows a
 * snackbar and keeps the screen open. A conversation load error closes the activity.
 */
package com.obrotia.android.app.fragment.conversation;

import android.app.Activity;
import android.app.FragmentManager;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.conversation.ComposeData;
import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentPagerTabAdapter;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

import java.util.HashSet;

public class ConversationInviteFragment extends BaseConversationContactFragment {

    private static final String TAG = "ConversationInviteFragment";

    public ConversationInviteFragment() {
        super();
    }

    @Override
    protected FragmentPagerTabAdapter createPagerAdapter() {
        // The adapter is created once and reused, so page fragments and their selections are kept
        // across calls.
        if (pagerAdapter == null) {
            pagerAdapter = new InvitePagerAdapter(fragmentManager);
        }
        return pagerAdapter;
    }

    @Override
    protected void onConversationLoaded() {
        SuLog.infoIf(false, TAG, "onConversationLoaded");
        // Deferred until the conversation has loaded, because the invite pages read the parent's
        // conversation to check whether it is valid and to narrow the stumbler list by its
        // participants.
        if(ContactManager.getInstance().isLoaded()) {
            fetchObserver.onSecond();
        } else {
            ContactManager.getInstance().setListener(fetchObserver);
            ContactManager.getInstance().fetchContacts();
        }
    }

    @Override
    protected void onConversationError() {
        SuLog.infoIf(false, TAG, "onConversationError");
        // Without a conversation there is nothing to invite into, so the activity closes.
        activity.finish();
    }

    @Override
    protected void onContactsClicked() {
        SuLog.infoIf(false, TAG, "onContactsClicked");
    }

    @Override
    protected void refreshContacts() {
        SuLog.infoIf(false, TAG, "onContactsLoaded");

        ContactManager contactManager = ContactManager.getInstance();
        // The recipient adapter gets the stumbler users, and then each page reloads its own lists.
        recipientAdapter.setItems(contactManager.getStumblerUsers());
        recipientAdapter.notifyDataSetChanged();

        BaseConversationContactPageFragment pageFragment;

        // Refresh all list
        for (int i = 0; i < pagerAdapter.pageFragments.size(); i++) {
            pageFragment = pagerAdapter.pageFragments.get(i);

            // Null pages are logged and skipped, so the other pages still refresh.
            if (pageFragment != null) {
                pageFragment.onContactsLoaded();
            } else {
                SuLog.infoIf(false, TAG, "*** Fragment is NULL!");
            }
        }
    }

    @Override
    protected void sendMessage() {
        // Invites the contacts selected on every page, with the typed message. With no
        // recipients, only the invalid-contact toast is shown.
        SuLog.infoIf(false, TAG, "doSend");
        // A set, so a contact that is selected on both tabs and compares equal is invited once;
        // pages with no adapter yet are skipped.
        HashSet<ModelContact> contacts = new HashSet<ModelContact>();
        for (BaseConversationContactPageFragment pageFragment : pagerAdapter.pageFragments) {
            if (pageFragment != null && pageFragment.contactAdapter != null) {
                contacts.addAll(pageFragment.contactAdapter.getSelectedContacts());
            }
        }
        // Nothing is sent when no contact is selected; the user only sees the invalid-contact
        // toast.
        if (contacts.isEmpty()) {
            SuLog.infoIf(false, TAG, "*** composeData is NULL or empty! Ignored.");
            ToastUtil.showLongToastResource(R.string.conversation_invalid_contact_error);
            return;
        }
        ComposeData composeData = ComposeData.fromContacts(contacts);

        // The progress is hidden in both the success and the failure handler.
        showProgress(false);
        Registry.apiClient.inviteToConversation(new SuRequestObserverResultAndroid(this) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                // Both callbacks cast the model to SuDataModelSuccess before passing it to the
                // helpers below.
                this.handleSuccess(request, (SuDataModelSuccess)model);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                this.handleError(request, (SuDataModelSuccess)model);
            }

            public void handleSuccess(ApiRequest apiRequest, SuDataModelSuccess model) {
                hideProgress();
                ToastUtil.showShortToast(getString(R.string.conversation_chat_invited_success));
                // The success toast is shown before the activity closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            public void handleError(ApiRequest apiRequest, SuDataModelSuccess model) {
                // On failure the progress is hidden and the activity stays open, so the user can
                // change the selection and send again.
                hideProgress();
                ToastUtil.showSnackbar(getActivity(), getString(R.string.conversation_participant_invite_more_error));
            }
        }, conversationId, getMessageText(), composeData.getGroupIds(), composeData.getRecipients(),
                composeData.getUserIds());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_invite;
    }

    /**
     * The pages are added in the constructor, so pageFragments is filled before sendMessage or
     * refreshContacts iterates over it.
     */
    private class InvitePagerAdapter extends BaseConversationContactFragment.ContactPagerAdapter {

        public InvitePagerAdapter(FragmentManager fm) {
            super(fm);

            // One page per tab: stumblers, then e-mail contacts.
            pageFragments.add(ConversationInviteContactPageFragment.newInstance(ComposeTab.STUMBLERS));
            pageFragments.add(ConversationInviteContactPageFragment.newInstance(ComposeTab.EMAIL));
        }
    }
}
