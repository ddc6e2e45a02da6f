/*
 * Polls one conversation for new chat events on a Handler timer, and posts the user's comments one
 * at a time. Every resulting chat item goes to the ChatListener. startPolling must run first: it
 * stores the conversation that both the poll runnable and sendNextComment read, and it sets the
 * UTC zone the poll window is formatted in. Each poll result reschedules the next poll, which
 * keeps the chain alive until polling is disabled. Comments wait in a FIFO queue, and
 * addCommentRequest stays non-null while one is in flight, so the next comment is sent only from
 * the previous one's result callback.
 */
package com.obrotia.android.app.delegate;

import android.os.Handler;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ChatListener;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;

public class ConversationPollingChatDelegate {

    private static final String TAG = ConversationPollingChatDelegate.class.getSimpleName();
    /**
     * Delay before the first poll, and the value the delay falls back to after any successful
     * poll.
     */
    private static int DEFAULT_POLL_DELAY_SECONDS = 60;
    private ModelConversation conversation;
    /**
     * FIFO of comments waiting to be posted; sendNextComment takes from the head.
     */
    private Queue<PendingComment> pendingComments = new LinkedList<ConversationPollingChatDelegate.PendingComment>();
    /**
     * The no-op default lets results arrive before setListener without a null check.
     */
    private ChatListener listener = ChatListener.NO_OP;
    /**
     * Current wait between polls. It doubles on each failed poll, so after three failures in a row
     * starting from 60 it is 480 seconds.
     */
    private int pollDelaySeconds = DEFAULT_POLL_DELAY_SECONDS;
    private boolean pollingEnabled = true;
    /**
     * Start of the window sent with each poll. schedulePoll stamps it when a poll is queued, so
     * each poll asks for events since the moment it was scheduled.
     */
    private Date lastPollTime = new Date();
    /**
     * Literal T and Z around the fields. It formats in the device zone until startPolling switches
     * it to UTC.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    /**
     * Non-null while a comment post is in flight; sendNextComment returns early while it is set.
     */
    private ApiRequest addCommentRequest;
    /**
     * Bound to the Looper of the thread that builds this object, so polls run on that thread,
     * which must have a Looper.
     */
    Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Registry.apiClient.getConversation(new SuRequestObserverAndroid<SuConversationById>() {
                @Override
                public void onResult(ApiRequest request, SuConversationById result) {
                    // On success the backoff resets, and each returned event is turned into a
                    // conversation item and delivered in order.
                    if (request.isCompleted()) {
                        pollDelaySeconds = DEFAULT_POLL_DELAY_SECONDS;
                        // Null events or zero entries deliver nothing, but a poll is still
                        // scheduled below.
                        if (result.events != null && result.events.entries.getSize() > 0) {
                            Iterator<SuConversationChatEvent> iter = result.events.entries.toList().iterator();
                            while(iter.hasNext()) {
                                SuConversationChatEvent itemModel = iter.next();
                                listener.onMessage(conversation.createItem(itemModel));
                            }
                        }                                
                    } else {
                        // Failure: back off before the next poll
                        pollDelaySeconds = pollDelaySeconds * 2;
                    }
                    // Runs after success and failure alike; without it polling would stop after
                    // one round.
                    schedulePoll();
                }
            }, conversation.getConversationId(), dateFormat.format(lastPollTime));
        }
    };

    public void setActive(boolean active) {
    }

    /**
     * Sets up polling of the given conversation; the first poll runs after the current poll delay.
     * 
     * @param conversation
     */
    public void startPolling(ModelConversation conversation) {
        SuLog.infoIf(false, TAG, "setupPolling");
        this.conversation = conversation;
        // Set before the first format call so the window start is sent as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The first poll runs after the current delay, which is 60 seconds unless earlier failures
        // raised it.
        schedulePoll();
    }

    private void schedulePoll() {
        if (pollingEnabled) {
            lastPollTime = new Date();
            // At most one poll waits at a time, so a restart never runs two chains.
            handler.removeCallbacks(pollRunnable);
            // Seconds to milliseconds, e.g. 60 becomes 60000.
            handler.postDelayed(pollRunnable, pollDelaySeconds * 1000);
        }
    }

    public void destroy() {
        SuLog.infoIf(false, TAG, "onDestroy");
        // Only turns the flag off. A poll already posted still runs once, but its result no longer
        // schedules another.
        setPollingEnabled(false);
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    private String getCurrentUserName() {
        return ModelCurrentUser.getInstance().getUserName();
    }

    private boolean hasCurrentUser() {
        return ModelCurrentUser.getInstance().hasUserName();
    }

    /**
     * Returns false and queues nothing when the current user has no user name; otherwise it queues
     * the text and tries to send at once.
     */
    public boolean sendMessage(String text) {
        SuLog.infoIf(false, TAG, "sendMessage: " + text);
        if (hasCurrentUser()) {
            enqueue(new PendingComment(text));
            sendNextComment();
            return true;
        }
        return false;
    }

    /**
     * Turning polling back on after it was off starts the poll chain again, once a conversation is
     * set. The window keeps its start, so what came in while polling was off is fetched too.
     */
    public void setPollingEnabled(boolean enabled) {
        // A restart happens only on a false-to-true change, so enabling while already on does
        // nothing.
        boolean restart = enabled && !pollingEnabled;
        pollingEnabled = enabled;
        // With no conversation yet, the chain starts later in startPolling.
        if (restart && conversation != null) {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, pollDelaySeconds * 1000);
        }
    }

    /**
     * Captures the time, comment type and current user name when it is created; only the text is
     * passed to the post request.
     */
    private class PendingComment {         
        public Long timestamp = System.currentTimeMillis();
        public String type = SuConversationChatEvent.EventType.COMMENT.getValue();
        public String text;
        public String userName = getCurrentUserName();
        
        public PendingComment(String text) {
            this.text = text;
        }
    }

    private synchronized void enqueue(PendingComment pendingComment) {
        // PendingComment does not override equals, so contains compares identity and two messages
        // with the same text are both queued.
        if (!pendingComments.contains(pendingComment)) {
            pendingComments.add(pendingComment);
        }
    }

    /**
     * Synchronized with enqueue, so queue access and the in-flight check happen as one step.
     */
    private synchronized void sendNextComment() {
        SuLog.infoIf(false, TAG, "requestAddComment");
        //bail if there is already a pending request
        if (addCommentRequest != null) {
            return;
        }
        //bail if there are no pending comments to send
        if (pendingComments.isEmpty()) {
            return;
        }
        PendingComment pendingComment = pendingComments.poll();
        if (pendingComment == null ) {
            return;
        }
        addCommentRequest = Registry.apiClient.postConversationComment(new SuRequestObserverAndroid<SuConversationChatEvent>() {
            @Override
            public void onResult(ApiRequest request, SuConversationChatEvent conversationChatItem) {
                SuLog.infoIf(false, TAG, "addConversationComment result:  " + request.isCompleted());
                // Cleared before the recursive call below; otherwise that call would return early
                // and the queue would stall.
                addCommentRequest = null;
                if (request.isCompleted()) {
                    listener.onMessage(conversation.createItem(conversationChatItem));
                } else {
                    // A failed comment is not re-queued; the listener gets onError and the next
                    // comment is still tried.
                    listener.onError();
                }
                sendNextComment();
            }
        }, conversation.getConversationId(), pendingComment.text);
    }
}
