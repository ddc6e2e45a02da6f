/*
 * Chat screen for a conversation: a message list plus an input field and send button, with a
 * polling delegate carrying messages both ways. setupViews creates the delegate and adapter, so it
 * must run before showConversation or setPollingEnabled. Input stays disabled until
 * showConversation starts polling and calls the ready callback. Polling is switched on in
 * onResumeRefresh and off in onPause. Incoming messages are appended and the list is scrolled to
 * the end, and create or comment messages are passed on to the listener given to attachRequest.
 */
package com.obrotia.android.app.fragment.conversation;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.ConversationAdapter;
import com.obrotia.android.app.delegate.ConversationPollingChatDelegate;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.ChatListener;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.conversations.BaseConversationItem;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class ConversationChatFragment extends BaseFragment {

    private static final String TAG = "ConversationChatFragment";

    private ModelConversation conversation;
    private ConversationAdapter adapter;

    private EditText messageText;
    private ImageButton sendButton;
    private ListView listView;

    private ConversationPollingChatDelegate pollingDelegate;

    /**
     * NO_OP until attachRequest is called, so callbacks that arrive before that do nothing.
     */
    private ChatListener listener = ChatListener.NO_OP;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversations;
    }

    @Override
    public void onResumeRefresh() {
        SuLog.debug(false, TAG, "refreshFragment");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pollingDelegate != null) {
            pollingDelegate.setPollingEnabled(true);
        }
    }

    @Override
    public void setupViews() {
        SuLog.debug(false, TAG, "onPostViewCreated");

        pollingDelegate = new ConversationPollingChatDelegate();
        adapter = new ConversationAdapter(getActivity());

        listView = (ListView) findView(R.id.conversations_chat_panel_full_list_view);
        messageText = (EditText) findView(R.id.messageText);
        sendButton = (ImageButton) findView(R.id.messageSend);

        pollingDelegate.setListener(chatCallback);

        listView.setAdapter(adapter);

        // Both stay disabled until chatCallback.onDisconnected enables them after
        // showConversation.
        messageText.setEnabled(false);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(sendClickListener);

        adapter.setItemClickObserver(itemClickObserver);
    }

    @Override
    public void onPause() {
        SuLog.debug(false, TAG, "onPause");
        super.onPause();
        if (pollingDelegate != null) {
            pollingDelegate.setPollingEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches chatCallback, whose methods use the views, before the delegate itself is
        // destroyed in onDestroy.
        pollingDelegate.setListener(ChatListener.NO_OP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pollingDelegate.destroy();
    }

    public void setPollingEnabled(boolean enabled) {
        pollingDelegate.setPollingEnabled(enabled);
    }

    public void showConversation(ModelConversation conversation) {
        this.conversation = conversation;

        adapter.setConversation(this.conversation);
        adapter.notifyDataSetChanged();

        // Calling onDisconnected right after polling starts enables the input and turns polling on
        // unless the fragment is stopped.
        pollingDelegate.startPolling(conversation);
        chatCallback.onDisconnected();
    }

    public void attachRequest(ChatListener listener) {
        this.listener = listener;
    }

    private void sendMessage(String text) {
        SuLog.debug(false, TAG, "sendMessage: " + text);

        // A false result from the delegate means the message was not sent, which is shown as an
        // error snackbar.
        if (!pollingDelegate.sendMessage(text)) {
            ToastUtil.showSnackbar(getActivity(),
                                   getString(R.string.conversation_toast_message_chat_send_error),
                                   getDrawableById(R.drawable.ic_snackbar_error),
                                   R.color.notification_color_error);
        }
    }

    private ChatListener chatCallback = new ChatListener() {

        @Override
        public void onConnected() {
            SuLog.debug(false, TAG, "hideChatWindow");
        }

        @Override
        public void onError() {
            // getActivity and getString need the fragment to be attached, so errors that arrive
            // after detaching are dropped.
            if (isAdded()) {
                ToastUtil.showSnackbar(getActivity(),
                                       getString(R.string.conversation_toast_message_chat_send_error));
            }
        }

        @Override
        public void onMessage(ModelConversationMessage message) {
            SuLog.debug(false, TAG, "onChatEventAdded");
            conversation.addItem(message);
            adapter.notifyDataSetChanged();
            // Posting lets the list take in the new item before the last row is selected; Math.max
            // keeps the index at 0 for an empty list, and with 5 rows index 4 is selected.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(Math.max(0, adapter.getCount() - 1));
                }
            });
            // Only create and comment messages reach the outside listener.
            if (message != null && (message.isCreate() || message.isComment())) {
                listener.onMessage(message);
            }
        }

        @Override
        public void onDisconnected() {
            SuLog.debug(false, TAG, "onChatReady");
            messageText.setEnabled(true);
            sendButton.setEnabled(true);
            // Polling resumes only when isStopped() is false, so a call after the fragment has
            // stopped does not start it again.
            if (!isStopped()) {
                pollingDelegate.setPollingEnabled(true);
            }
        }
    };

    private OnListItemClickObserver<BaseConversationItem.ConversationItemHolder> itemClickObserver
            = new OnListItemClickObserver<BaseConversationItem.ConversationItemHolder>() {
        @Override
        public void onItemClick(BaseConversationItem.ConversationItemHolder holder) {
            SuLog.debug(false, TAG, "onListItemClicked");
            ModelConversationMessage message = (ModelConversationMessage) holder.model;
            // Tapping a message of type CREATE calls the outside listener's onConnected; other
            // types are ignored.
            if (message.getMessageType() == SuConversationChatEvent.EventType.CREATE) {
                listener.onConnected();
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Editable message = messageText.getText();
            // Only a non-empty field is sent; the text is not trimmed, so spaces alone are sent.
            // The field is cleared and the metric is sent whether or not the delegate accepts the
            // message.
            if (message != null && !TextUtils.isEmpty(message.toString())) {
                sendMessage(message.toString());
                SuMetricEnum.send(MetricAction.REPLY_CONVERSATION);
                message.clear();
            }
        }
    };
}
