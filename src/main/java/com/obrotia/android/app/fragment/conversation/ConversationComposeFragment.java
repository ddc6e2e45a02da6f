/*
 * Lets the user pick recipients on two tabbed contact pages and send the shared content as a new
 * conversation. setupViews builds a ShareDataBean from the activity's intent, binds the preview
 * header to it, and wires focus listeners that collapse that header. It then either notifies
 * fetchObserver at once, when ContactManager has already loaded, or registers it and starts a
 * fetch; refreshContacts pushes the loaded users to the recipient adapter and to every page. On
 * send, getComposeData merges the selections of all pages. sendMessage first obtains a
 * conversation auth token if the current user has no session id, and sendConversation then creates
 * the conversation, returns a share intent and finishes the activity.
 */
package com.obrotia.android.app.fragment.conversation;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.anim.HeightAnimation;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.fragment.tooltips.ConversationComposeTooltipsFragment;
import com.obrotia.android.app.item.PreviewHeaderItem;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.ToolTipsUtil;
import com.obrotia.android.app.util.conversation.ComposeData;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentPagerTabAdapter;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationAuthToken;
import com.obrotia.api.objects.datamodel.SuConversationById;

import java.util.HashSet;

/**
 * Fragment that displays the contacts to share to.
 */
public class ConversationComposeFragment extends BaseConversationContactFragment {

    private static final String TAG = "ConversationComposeFragment";
    /**
     * Replaced in setupViews by a bean built from the activity's intent, so a value passed to
     * setShareData before then does not last; sendConversation reads its urlId and hands it to the
     * share intent.
     */
    private ShareDataBean shareData;
    public boolean shareMode;
    private PreviewHeaderItem previewHeader;
    private View headerView;

    public ConversationComposeFragment() {
        super();
        // Created in the constructor so the header item already exists when setupViews binds it to
        // the header view.
        previewHeader = new PreviewHeaderItem();
    }

    public void setShareData(ShareDataBean shareData) {
        this.shareData = shareData;
    }

    @Override
    public void setupViews() {
        SuLog.infoIf(false, TAG, "onPostViewCreated");
        super.setupViews();

        // Built from the hosting activity's intent, which carries what is being shared; it must
        // exist before bindShare below and before any send.
        shareData = new ShareDataBean(activity.getIntent());

        headerView = findView(R.id.header);
        previewHeader.bindShare(getActivity(), headerView, shareData);
        // Focus on either the send button or the message field collapses the preview header,
        // giving the keyboard and the input more room.
        sendButton.setOnFocusChangeListener(focusListener);
        messageText.setOnFocusChangeListener(focusListener);

        // When contacts are already loaded, the observer is notified directly; otherwise it is
        // registered before the fetch starts, so the completion is delivered to it.
        if(ContactManager.getInstance().isLoaded()) {
            fetchObserver.onSecond();
        } else {
            ContactManager.getInstance().setListener(fetchObserver);
            ContactManager.getInstance().fetchContacts();
        }

        showTooltips();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners are detached with the views, so destroyed views no longer call into this
        // fragment.
        sendButton.setOnFocusChangeListener(null);
        messageText.setOnFocusChangeListener(null);
    }

    @Override protected FragmentPagerTabAdapter createPagerAdapter() {
        // The adapter is created once and reused on later calls, so its page fragments and their
        // selections are kept.
        if (pagerAdapter == null) {
            pagerAdapter = new ComposePagerAdapter(fragmentManager);
        }
        return pagerAdapter;
    }

    @Override
    protected void onContactsClicked() {
        SuLog.infoIf(false, TAG, "onContactsClicked");
        beginTranslationOfHeaderView();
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

            // A null page entry is only logged and skipped, so one missing page does not stop the
            // others from refreshing.
            if (pageFragment != null) {
                pageFragment.onContactsLoaded();
            } else {
                SuLog.infoIf(false, TAG, "*** Fragment is NULL!");
            }
        }
    }

    public ComposeData getComposeData() {

        // A set, so a contact that is selected on both pages and compares equal is sent only once.
        HashSet<ModelContact> contacts = new HashSet<ModelContact>();
        BaseConversationContactPageFragment pageFragment;

        for (int i = 0; i < pagerAdapter.pageFragments.size(); i++) {
            pageFragment = pagerAdapter.pageFragments.get(i);

            if (pageFragment != null) {
                contacts.addAll(pageFragment.contactAdapter.getSelectedContacts());
            }
        }

        return ComposeData.fromContacts(contacts);
    }

    /**
     * Called when the Send button is clicked.
     */
    @Override
    protected void sendMessage() {
        SuLog.infoIf(false, TAG, "doSend");
        // Make sure there's someone to send to
        final ComposeData composeData = getComposeData();

        // With no recipient, the user sees the invalid-contact toast and nothing is sent or
        // disabled.
        if ((composeData == null) || composeData.isEmpty()) {
            SuLog.infoIf(false, TAG, "*** composeData is NULL or empty! Ignored.");
            ToastUtil.showLongToastResource(R.string.conversation_invalid_contact_error);
            return;
        }

        // First disable send button to prevent from clicking twice
        sendButton.setEnabled(false);
        // The send button stays disabled and the progress stays visible until a failure callback
        // restores them; on success the activity finishes instead.
        showProgress(false);

        // If we don't have the conversation authToken yet, request it first
        if (!ModelCurrentUser.getInstance().hasSessionId()) {
            // With no session id yet, a conversation auth token is fetched first; it is stored as
            // the session id, so later sends skip this request.
            Registry.apiClient.getConversationAuthToken(new SuRequestObserverAndroid<SuConversationAuthToken>(this) {
                @Override
                public void onResult(ApiRequest apiRequest, SuConversationAuthToken result) {
                    SuLog.infoIf(false, TAG, "*** onResult[authConversationToken]: "
                        + apiRequest.isCompleted());

                    String authToken = result.getToken();

                    // The request must have completed and returned a non-empty token; otherwise an
                    // error snackbar is shown, the button is enabled again and no conversation is
                    // created.
                    if (apiRequest.isCompleted() && !TextUtils.isEmpty(authToken)) {
                        ModelCurrentUser.getInstance().setSessionId(authToken);
                        sendConversation(composeData);
                    } else {
                        ToastUtil.showSnackbar(getActivity(),
                                getString(R.string.conversation_compose_create_convo_error),
                                null, R.color.notification_color_error,
                                null, null);
                        sendButton.setEnabled(true);
                        hideProgress();
                    }
                }
            });
        } else {
            SuLog.infoIf(false, TAG, "*** We already have the conversation authToken. Request ignored.");
            // An existing session id is reused, and the conversation is created straight away.
            sendConversation(composeData);
        }
    }

    private void sendConversation(final ComposeData composeData) {
        SuLog.infoIf(false, TAG, "send");
        // Creates the conversation with the shared item's urlId, the typed message, and the group
        // ids, recipients and user ids taken from composeData.
        Registry.apiClient.createConversation(new SuRequestObserverAndroid<SuConversationById>(this) {
            @Override
            public void onResult(ApiRequest apiRequest, SuConversationById result) {
                SuLog.infoIf(false, TAG, "*** onResult[createConversation]: "
                    + apiRequest.isCompleted());

                if (apiRequest.isCompleted()) {
                    // On success the participants are cached, RESULT_OK is set with a share intent
                    // built from the new conversation and shareData, and the activity closes.
                    cacheParticipants(result);
                    activity.setResult(Activity.RESULT_OK,
                        new ModelConversation(result).createShareIntent(activity, shareData));
                    activity.finish();
                } else {
                    ToastUtil.showSnackbar(getActivity(),
                            getString(R.string.conversation_compose_create_convo_error),
                            null, R.color.notification_color_error,
                            null, null);
                    sendButton.setEnabled(true);
                    hideProgress();
                }
            }
        }, shareData.urlId, getMessageText(), composeData.getGroupIds(),
                composeData.getRecipients(), composeData.getUserIds());
    }

    /**
     * Only gaining focus acts; losing focus does nothing, and nothing in this class expands the
     * header again.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            SuLog.infoIf(false, TAG, "onFocusChange: " + hasFocus);
            if (hasFocus) {
                beginTranslationOfHeaderView();
            }
        }
    };

    private
    void beginTranslationOfHeaderView() {
        SuLog.infoIf(false, TAG, "beginTranslationOfHeaderView");
        // A header that already has zero height is not animated again, so repeated focus changes
        // after the first collapse do nothing.
        if (headerView.getHeight() > 0) {
            HeightAnimation nextAnim = new HeightAnimation(headerView, 0);
            headerView.startAnimation(nextAnim);
        }
    }

    private void showTooltips() {
        // The tooltip overlay is attached into its container only when
        // ToolTipsUtil.consumeComposeTooltip returns true.
        if (ToolTipsUtil.consumeComposeTooltip(activity, false)) {
            new ConversationComposeTooltipsFragment().attach(this,
                    findView(R.id.container_tooltip_compose));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_compose;
    }

    /**
     * The pages are created eagerly in the constructor, so pageFragments is filled before
     * refreshContacts or getComposeData iterates over it.
     */
    private class ComposePagerAdapter extends BaseConversationContactFragment.ContactPagerAdapter {

        public ComposePagerAdapter(FragmentManager fm) {
            super(fm);
            // One page per tab: stumblers, then e-mail contacts.
            pageFragments.add(ConversationComposeContactPageFragment.newInstance(ComposeTab.STUMBLERS));
            pageFragments.add(ConversationComposeContactPageFragment.newInstance(ComposeTab.EMAIL));
        }
    }
}
