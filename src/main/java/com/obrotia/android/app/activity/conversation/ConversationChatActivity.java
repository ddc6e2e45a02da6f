/*
 * Shows one conversation's chat in a sliding-up panel over web content from
 * BaseViewContentActivity, with a floating chat head that signals messages arriving while the
 * panel is collapsed. onCreate reads the conversation id from the intent, setupUi wires the
 * fragment, chat head and panel, and setupConversations then attaches a chat listener and fetches
 * the conversation; that response may chain a URL request through requestWebContent. The
 * conversation field is shared state: it is replaced by each fetch, and its state counter holds
 * the unseen-message badge count. loadingCount lets overlapping requests share one progress
 * indicator until the last one finishes.
 */
package com.obrotia.android.app.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.view_content.BaseViewContentActivity;
import com.obrotia.android.app.b.SharePlatform;
import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.conversation.ConversationChatFragment;
import com.obrotia.android.app.interfaces.BaseChatListener;
import com.obrotia.android.app.interfaces.BasePanelSlideListener;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.model.PushNotification;
import com.obrotia.android.app.notification.NotificationDatabase;
import com.obrotia.android.app.notification.NotificationHelper;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.ConversationsUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ChatHead;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.metrics.SuMetricOpenPn;

public class ConversationChatActivity extends BaseViewContentActivity {
    private static final String LOG_TAG = ConversationChatActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the canonical class name so they stay distinct from other
     * screens' keys, including ConversationComposeActivity's own KEY_CONVERSATION_ID.
     */
    public static final String KEY_CONVERSATION_ID = ConversationChatActivity.class.getCanonicalName() + ".KEY_CONVERSATION_ID";
    /**
     * When this extra is present, handleIntent deletes the stored notifications with that id.
     */
    public static final String KEY_DESTINATION_ID = ConversationChatActivity.class.getCanonicalName() + ".KEY_DESTINATION_ID";

    /**
     * Pixel height of the chat head, used as the size of generated avatars. It is static, so it is
     * resolved on the first onCreate that finds it at 0 and is then reused by every later
     * instance.
     */
    public static int conversationChatHeadHeight = 0;

    private SlidingUpPanelLayout slidingPanel;
    private ConversationChatFragment conversationFragment;
    private ChatHead chatHead;
    /**
     * Starts as an empty model so it is never null. onCreate rebuilds it from the intent id, and
     * each successful fetch replaces it; its state value counts unseen messages.
     */
    private ModelConversation conversation = new ModelConversation();
    /**
     * Number of requests still in flight; see showLoading and hideLoading.
     */
    private int loadingCount;
    /**
     * Sticky flag set once the user asks to expand the panel and never cleared. It differs from
     * isPanelExpanded(), which reads the panel's live state, and it chooses between a brief and a
     * long chat-head display in onMessage.
     */
    private boolean panelExpanded;
    /**
     * Used only to post and cancel the delayed display of a CREATE message on the chat head.
     */
    private Handler handler = new Handler();

    public static void start(Context context, String conversationId) {
        Intent intent = ConversationChatActivity.createIntent(context, conversationId);
        context.startActivity(intent);
    }

    /**
     * Besides the conversation id, the intent also carries KEY_VIEW_SOURCE set to the
     * VIEW_CONVERSATION label.
     */
    public static Intent createIntent(Context context, String conversationId) {
        Intent intent = new Intent(context, ConversationChatActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationId);
        intent.putExtra(KEY_VIEW_SOURCE, SharePlatform.VIEW_CONVERSATION.getLabel());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuLog.infoIf(false, LOG_TAG, "onCreate");

        // Show the link's title as the toolbar description.
        if (modelUrl.hasLink()) {
            showToolbarDescription(modelUrl.getDisplayTitle());
        }

        // getDimension returns a float in pixels; the cast drops the fraction.
        if (conversationChatHeadHeight == 0) {conversationChatHeadHeight = (int)getResources().getDimension(R.dimen.conversations_chat_head_height);}

        Intent intent = getIntent();
        // handleIntent runs before the conversation model is built. setupUi must run before
        // setupConversations, because the listener and the requests use chatHead, slidingPanel and
        // conversationFragment.
        handleIntent(intent);
        conversation = new ModelConversation(intent.getStringExtra(KEY_CONVERSATION_ID));
        setupUi();
        setupConversations();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuLog.infoIf(false, LOG_TAG, "onNewIntent");

        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
            // compare against previous conversation id
            if (intent.hasExtra(ConversationChatActivity.KEY_CONVERSATION_ID)) {
                String conversationId = intent.getStringExtra(ConversationChatActivity.KEY_CONVERSATION_ID);
                // A different conversation is not reloaded in place. A fresh intent is started
                // with NEW_TASK|CLEAR_TASK, which clears the current task and builds a new
                // instance through onCreate. The application context can start it because NEW_TASK
                // is set.
                if (!conversation.equals(conversationId)) {
                    Intent newIntent =
                        ConversationChatActivity.createIntent(ConversationChatActivity.this, conversationId);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(newIntent);
                }
            }
        }
    }

    /**
     * Called for both the first intent and each new one. It records which push notification opened
     * the screen and clears the notifications tied to the destination id.
     */
    private void handleIntent(Intent intent) {
        // check if this activity was started from notification
        if (intent.hasExtra(NotificationHelper.KEY_OPEN_FROM_NOTIFICATION) &&
            intent.hasExtra(NotificationHelper.KEY_NOTIFICATION_TYPE)) {

            boolean fromNotification =
                    intent.getBooleanExtra(NotificationHelper.KEY_OPEN_FROM_NOTIFICATION, false);

            int type = intent.getIntExtra(NotificationHelper.KEY_NOTIFICATION_TYPE, -1);

            // type is an ordinal of PushNotification.NotificationType, and -1 means it is missing.
            // Only the two conversation types send a metric; CONVERSATION_UPDATE is reported as
            // the REPLY metric.
            if (fromNotification && type > -1) {
                // track what kind of push notification is being opened
                switch (PushNotification.NotificationType.values()[type]) {
                    case CONVERSATION_INVITE:
                        SuMetricOpenPn.send(com.obrotia.metricreport.enums.NotificationType.CONVERSATION_INVITE);
                        break;
                    case CONVERSATION_UPDATE:
                        SuMetricOpenPn.send(com.obrotia.metricreport.enums.NotificationType.CONVERSATION_REPLY);
                        break;
                    default:
                        break;
                }
            }

        }

        if (intent.hasExtra(ConversationChatActivity.KEY_DESTINATION_ID)) {
            String destinationId = intent.getStringExtra(ConversationChatActivity.KEY_DESTINATION_ID);
            NotificationDatabase.getInstance().deleteNotificationsById(destinationId);
        }
    }

    @Override
    public void onBackPressed() {
        SuLog.infoIf(false, LOG_TAG, "onBackPressed");

        // Back first collapses an expanded panel. Only when nothing toggled, because the panel was
        // already not expanded, does the activity handle back normally.
        boolean toggled = setPanelExpanded(false);
        if (!toggled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending CREATE display so it does not run after destruction; the runnable also
        // checks isDestroyed as a second guard.
        handler.removeCallbacks(showChatHeadRunnable);
        chatHead.cancelHideCallback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_chat;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation_chat, menu);

        MenuItem inviteMoreItem = menu.findItem(R.id.menu_view_content_invite_more);
        MenuItem participantsItem = menu.findItem(R.id.menu_view_content_view_participants);
        // Both items need a valid conversation. requestConversationData and onUrlSuccess call
        // invalidateOptionsMenu, so this reruns once data arrives.
        if (conversation.isValid()) {
            inviteMoreItem.setVisible(true);
            participantsItem.setVisible(true);
        } else {
            inviteMoreItem.setVisible(false);
            participantsItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_view_content_invite_more) {
            ConversationInviteActivity.start(ConversationChatActivity.this, conversation.getConversationId());
        } else if (itemId == R.id.menu_view_content_view_participants) {
            ConversationParticipantActivity.start(ConversationChatActivity.this, conversation.getConversationId());
        }

        // Both handled items still fall through to super, and super's result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void setupUi() {
        SuLog.infoIf(false, LOG_TAG, "setupUi");

        // The chat fragment is declared in the layout and is looked up through the framework
        // FragmentManager.
        conversationFragment =
                (ConversationChatFragment)getFragmentManager().findFragmentById(R.id.fragment_conversations);

        chatHead = (ChatHead)findViewById(R.id.chat_head);
        // The chat head stays hidden until a valid conversation has loaded.
        chatHead.hide();

        slidingPanel = (SlidingUpPanelLayout)findViewById(R.id.chat_container);
         /*
         * The chat panel can be collapsed by clicking the handle.
         */
        View touchDragView = findViewById(R.id.chat_handle);
        // The handle works as the drag area; its click listener below also collapses the panel on
        // a tap.
        slidingPanel.setDragView(touchDragView);

        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chat head expands the panel, which sets the sticky panelExpanded
                // flag and cancels the chat head's pending hide.
                setPanelExpanded(true);
            }
        });

        slidingPanel.setPanelSlideListener(new BasePanelSlideListener() {
            @Override
            public void onPanelExpanded(View panel) {
                SuLog.infoIf(false, LOG_TAG, "onPanelExpanded");

                /*
                 * Reset the count of unseen messages.
                 */
                conversation.setState(0);
                // The badge resets only on expansion, and polling runs only while the chat is
                // visible. Collapsing turns polling off and hides the keyboard.
                chatHead.setBadgeCount(0);
                conversationFragment.setPollingEnabled(true);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                SuLog.infoIf(false, LOG_TAG, "onPanelCollapsed");

                AndroidUtil.hideKeyboard(ConversationChatActivity.this, slidingPanel);
                conversationFragment.setPollingEnabled(false);
            }
        });

        touchDragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelExpanded(false);
            }
        });
    }

    private void showToolbarDescription(String description) {
        // The toolbar may be null and the description view may be absent; either case is skipped.
        if (toolbar != null) {
            TextView toolbarDescription = (TextView) toolbar.findViewById(R.id.toolbar_description);
            if (toolbarDescription != null) {
                toolbarDescription.setText(description);
                toolbarDescription.setVisibility(View.VISIBLE);
            }
        } else {
            SuLog.infoIf(false, LOG_TAG, "Toolbar not set for: " + this.getClass().getSimpleName());
        }
    }

    private void setupConversations() {
        SuLog.infoIf(false, LOG_TAG, "setupConversations");

        // onMessage updates the chat head for each message, and onConnected collapses the panel.
        conversationFragment.attachRequest(new BaseChatListener() {
            @Override
            public void onMessage(ModelConversationMessage event) {
                SuLog.infoIf(false, LOG_TAG, "onChatEventAdded");
                String displayName = event.getAuthorName();
                String authorAvatar = event.getAuthorAvatar();

                SuLog.infoIf(false, LOG_TAG, "*** displayName: " + displayName);

                // Without an avatar URL, an avatar is generated from the author's display-name
                // text at chat-head size. The avatar is updated even when the checks below return
                // early.
                if (TextUtils.isEmpty(authorAvatar)) {
                    chatHead.setAvatar(ConversationsUtil.createAvatar(
                        getApplicationContext(),
                        ConversationsUtil.getAvatarText(displayName),
                        conversationChatHeadHeight));
                } else {
                    chatHead.setAvatar(authorAvatar);
                }

                long lastSeenTime = conversation.getLastUpdated();
                long eventTime = event.getTimestamp();

                SuLog.infoIf(false, LOG_TAG, "*** eventTime:    " +eventTime);
                SuLog.infoIf(false, LOG_TAG, "*** lastSeenTime: " + lastSeenTime);

                // A lastUpdated of -1 means no last-seen time is known, so no badge or display
                // follows.
                if (lastSeenTime == -1) {
                    // No last seen time is known.
                    return;
                }

                // While the panel is expanded the user sees messages directly, so nothing is
                // counted.
                if (isPanelExpanded()) {
                    // Ignore chat messages if the chat panel is expanded.
                    return;
                }

                chatHead.setChatEvent(event);
                // A CREATE event from someone else is shown after 100 ms. Any event newer than
                // lastUpdated cancels that pending display and counts as unseen. Example: state 2,
                // a newer message arrives, state becomes 3 and the badge shows 3. lastUpdated is
                // not advanced here, so every later message newer than it counts again.
                if (event.isCreate() && !event.isOwnedByCurrentUser()) {
                    // Show the "CREATE" message after a short delay.
                    handler.postDelayed(showChatHeadRunnable, 100);
                } else if (eventTime > lastSeenTime) {
                    // Cancel any pending "CREATE" message.
                    handler.removeCallbacks(showChatHeadRunnable);

                    // Increase number of unseen chat messages.
                    conversation.setState((conversation.getState() + 1));

                    // Update and show chat head indicator.
                    chatHead.setBadgeCount(conversation.getState());

                    // After the user has opened the panel once, new messages only flash the chat
                    // head; before that, it stays up longer.
                    if (panelExpanded) {
                        // The panel has been opened before.
                        chatHead.showBriefly();
                    } else {
                        chatHead.showLong();
                    }
                }
            }

            @Override
            public void onConnected() {
                // Collapse the chat panel.
                setPanelExpanded(false);
            }
        });

        // Load the conversation if there is an id, otherwise collapse the panel.
        if (!TextUtils.isEmpty(getConversationId())) {
            // With no id, nothing is fetched and the panel is collapsed.
            requestConversationData();
        } else {
            setPanelExpanded(false);
        }
    }

    private Runnable showChatHeadRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so the activity may already be gone when it
            // runs.
            if (isDestroyed()) {
                return;
            }

            // It rechecks the chat head's current event, because an event set within the delay may
            // have replaced the CREATE.
            if (chatHead.getChatEvent().isCreate()) {
                SuLog.infoIf(false, LOG_TAG, "*** Displaying CREATE chat head message");
                chatHead.showLong();
            }
        }
    };

    /**
     * Expands or collapses the sliding panel if necessary.
     *
     * @param isPanelExpanded whether the panel should be expanded
     *
     * @return  true if a change / toggle is made. false, otherwise.
     */
    private boolean setPanelExpanded(boolean isPanelExpanded) {
        // We should remember that the user opened the panel
        if (isPanelExpanded) {
            // Only an expand request sets the flag; a collapse never clears it.
            panelExpanded = true;
        }
        // Expand panel if the panel's state is anything other than SlidingUpPanelLayout.PanelState.EXPANDED.
        if (isPanelExpanded && !isPanelExpanded()) {
            // Any state other than EXPANDED counts as not expanded, so an expand request acts on
            // it. A collapse happens only from EXPANDED. Example: back pressed while COLLAPSED
            // returns false, and onBackPressed defers to super.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            // Expanding cancels any pending hide so the chat head stays put.
            chatHead.cancelHide();
            return true;

            // Collapse panel if expanded.
        } else if (!isPanelExpanded && isPanelExpanded()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }

        return false;
    }

    private boolean isPanelExpanded() {
        return slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private String getConversationId() {
        return conversation.getConversationId();
    }

    //-------------------------------------------------------------------
    // Network Calls
    //-------------------------------------------------------------------

    private void requestConversationData() {
        SuLog.infoIf(false, LOG_TAG, "requestConversationData");

        showLoading();

        // The observer is bound to this activity. The conversation id is sent, with null as the
        // last argument.
        Registry.apiClient.getConversation(new SuRequestObserverAndroid<SuConversationById>(this) {
            @Override
            public void onResult(ApiRequest request, SuConversationById convo) {
                SuLog.infoIf(false, LOG_TAG, "*** onResult[getConversationById]: " + request.isCompleted());
                SuLog.infoIf(false, LOG_TAG, "*** *** " + convo.toString());

                // On success the user name and participants cache are updated from the response,
                // and conversation is replaced. If modelUrl already has a link, its item becomes
                // the conversation info and is shown. If the link string is empty, the
                // conversation title is passed to requestWebContent as the link.
                if (request.isCompleted()) {
                    ModelCurrentUser.getInstance().resolveUserName(convo);
                    SuParticipantsCache.getInstance().updateFromConversation(convo);
                    // store conversation data
                    conversation = new ModelConversation(convo);
                    if (modelUrl.hasLink()) {
                        conversation.setInfo(modelUrl.getItem());
                        conversationFragment.showConversation(conversation);
                    } else if (TextUtils.isEmpty(modelUrl.getLink())) {
                        // Load the conversation's link
                        requestWebContent(conversation.getTitle());
                    }
                    // The toolbar title is set only once a current user name is known.
                    if (ModelCurrentUser.getInstance().hasUserName()) {
                        SuLog.infoIf(false, LOG_TAG, "*** *** mParticipantId: " + ModelCurrentUser.getInstance().getUserName());
                        showCurrentUserName();
                    }
                    // show the chat head if conversation information is available
                    if (conversation.isValid()) {
                        // invalidateOptionsMenu reruns onCreateOptionsMenu, so the invite and
                        // participants items appear now that the conversation is valid.
                        chatHead.show();
                        // for options menu
                        invalidateOptionsMenu();
                    }
                } else {
                    SuLog.warningIf(false, LOG_TAG, "Error fetching conversationId: " + getConversationId());
                    ToastUtil.showSnackbar(ConversationChatActivity.this, getString(R.string.conversation_toast_message_error));
                }

                // Runs on both branches to balance the showLoading at the top. Any URL request
                // started above has already raised the count, so progress stays visible until that
                // request finishes.
                hideLoading();
            }
        }, getConversationId(), null);
    }

    private void showCurrentUserName() {
        // Sets the toolbar title to the conversation's display title, skipping an empty one.
        String title = conversation.getDisplayTitle(this);
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
    }

    @Override
    protected void requestWebContent(String link) {
        SuLog.infoIf(false, LOG_TAG, "requestWebContent: " + link);

        if (TextUtils.isEmpty(link)) {
            if (conversationFragment != null && conversation.isValid()) {
                conversationFragment.showConversation(conversation);
            }
            ToastUtil.showSnackbar(this, getString(R.string.conversation_toast_message_webview_error));
            return;
        }

        showLoading();

        Registry.apiClient.getUrl(new SuRequestObserverResultAndroid(this) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                onUrlSuccess(request, (UrlModel)model);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                onUrlFailure(request, (UrlModel)model);
            }

            public void onUrlSuccess(ApiRequest request, UrlModel result) {
                SuLog.infoIf(false, LOG_TAG, "onResultSuccess[getSuUrlByUrlId]");

                // On success, modelUrl is replaced, the page is loaded into the web view, a view
                // report is sent and the toolbar description is updated. The result is then
                // attached to a valid conversation, which is shown along with the chat head and a
                // refreshed menu.
                modelUrl = new ModelUrl(result);
                webView.loadSuUrl(result);
                sendViewReport();

                showToolbarDescription(modelUrl.getDisplayTitle());

                if (conversationFragment != null && conversation.isValid()) {
                    conversation.setInfo(result);
                    conversationFragment.showConversation(conversation);
                    chatHead.show();
                    invalidateOptionsMenu();
                }

                hideLoading();
            }

            public void onUrlFailure(ApiRequest request, UrlModel result) {
                SuLog.infoIf(false, LOG_TAG, "onResultFailed[getSuUrlByUrlId]");

                // A failure also lowers the loading count, so the indicator cannot stay up
                // forever.
                hideLoading();
                ToastUtil.showSnackbar(
                    ConversationChatActivity.this, getString(R.string.conversation_toast_message_webview_error));
            }
        }, link);
    }

    private void showLoading() {
        // Progress appears only on the 0→1 step. Example: the conversation fetch makes the count 1
        // and shows progress. Its callback starts the URL fetch (2), then hides once (1), so
        // progress stays up. The URL result brings the count to 0 and hides it.
        loadingCount++;
        if (loadingCount == 1) {
            showProgress(false);
        }
    }

    private void hideLoading() {
        loadingCount--;
        // The check is <= 0 rather than == 0, so an extra hide still hides the indicator instead
        // of leaving it stuck.
        if (loadingCount <= 0) {
            hideProgress();
        }
    }

}
