/*
 * Wraps one server conversation with its id, the chat events loaded with it as messages, optional
 * link info, and a last-updated time. Messages are built from the events when setInfo runs
 * populateItems, which only finds events when the SuConversationById constructor was used.
 * Messages are kept in arrival order and deduplicated by event id. Participant helpers derive
 * counts, the participants other than the originator, and a display title that leaves out the
 * current user. Title and image URL come from the link info when it is set and otherwise from the
 * conversation topic, and a compose intent for sharing is built from them.
 */
package com.obrotia.android.app.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.conversation.ConversationComposeActivity;
import com.obrotia.android.app.cache.ConversationCache;
import com.obrotia.android.app.util.UrlUtil;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.api.objects.datamodel.SuConversation;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent;
import com.obrotia.api.objects.datamodel.SuConversationChatEvents;
import com.obrotia.api.objects.datamodel.SuConversationOriginator;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.objects.datamodel.SuConversationTopic;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelConversation extends ModelBase {
    private SuConversation conversation;
    /**
     * Chat events from an SuConversationById; populateItems reads their entries and turns each
     * into a message.
     */
    private SuConversationChatEvents participantList;
    private String conversationId;
    /**
     * Stays -1 until populateItems sees a message; after that it holds the largest message
     * timestamp, with negatives counted as 0.
     */
    private long lastUpdated;

    private int state;

    /**
     * Set by setInfo; each new message receives it, and getTitle and getUrl prefer it over the
     * topic.
     */
    private UrlModel info;

    /**
     * items keeps the order messages were added; itemsById indexes the same messages by event id
     * so addItem can reject repeats.
     */
    private List<ModelConversationMessage> items;
    private Map<String, ModelConversationMessage> itemsById;

    public ModelConversation() {
        super();

        lastUpdated = -1;
        items = new ArrayList<ModelConversationMessage>();
        itemsById = new HashMap<String, ModelConversationMessage>();
    }

    public ModelConversation(SuConversation data) {
        this();

        conversation = data;
        // Null data leaves both conversation and conversationId null, so isValid returns false.
        if (conversation != null) {
            conversationId = conversation.id;
        }
    }

    public ModelConversation(SuConversationById o) {
        this();

        conversation = new SuConversation();
        // With null input the conversation is an empty SuConversation and the id stays null, so
        // isValid returns false.
        if (o != null) {
            conversation.id = o.id;
            conversationId = o.id;
            conversation.title = o.topic.title;
            conversation.participants = o.participants;
            conversation.topic = o.topic;

            // These events become messages only when setInfo runs populateItems.
            participantList = o.events;
        }
    }

    public ModelConversation(String conversationId) {
        this();

        // Only the id is known: conversation stays null, so isValid is false and participant
        // queries return null.
        this.conversationId = conversationId;
    }

    public boolean isValid() {
        return conversation != null
                && !TextUtils.isEmpty(conversationId);
    }

    public String getConversationId() {
        return conversationId;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public PagedList<SuConversationParticipant> getParticipants() {
        if (conversation != null) {
            PagedList<SuConversationParticipant> paged = conversation
                    .getParticipants();

            // An empty participant list is reported as null, so callers only test for null.
            if (paged != null && !paged.isEmpty()) {
                return paged;
            }
        }

        return null;
    }

    public PagedList<SuConversationParticipant> getOtherParticipants() {
        PagedList<SuConversationParticipant> paged = getParticipants();
        if (paged != null) {
            String originatorId = getOriginatorId();

            // Without an originator id the full participant list is returned unfiltered.
            if (!TextUtils.isEmpty(originatorId)) {
                PagedList<SuConversationParticipant> copy = new PagedList<SuConversationParticipant>(
                        true);
                SuConversationParticipant item;

                // Keeps every participant whose id differs from the originator's, e.g.
                // participants [A, B, C] with originator B give [A, C].
                for (int i = 0; i < paged.getSize(); i++) {
                    item = paged.get(i);

                    if (!item.getId().equals(originatorId)) {
                        copy.add(item);
                    }
                }

                return copy;

            } else {
                return paged;
            }
        }

        return null;
    }

    public int getOtherParticipantCount() {
        PagedList<SuConversationParticipant> paged = getOtherParticipants();
        if (paged != null) {
            return paged.getSize();
        }

        return 0;
    }

    public int getParticipantCount() {
        PagedList<SuConversationParticipant> paged = getParticipants();
        if (paged != null) {
            return paged.getSize();
        }

        return 0;
    }

    public String getFirstOtherParticipantName() {
        PagedList<SuConversationParticipant> paged = getOtherParticipants();
        if (paged != null && !paged.isEmpty()) {
            SuConversationParticipant participant = paged.get(0);
            ParticipantModel m = new ParticipantModel(participant);
            return m.getDisplayName();
        }

        return "";
    }

    public String getDisplayTitle(Context context) {
        PagedList<SuConversationParticipant> paged = getParticipants();
        List<SuConversationParticipant> copy = new ArrayList<SuConversationParticipant>();
        SuConversationParticipant participant;

        if (paged != null) {
            // Participants are matched by id against the current user's conversation user name,
            // which resolveUserName fills; while that name is empty no one is filtered out.
            String currentUserName = ModelCurrentUser.getInstance()
                    .getUserName();

            for (int i = 0; i < paged.getSize(); i++) {
                participant = paged.get(i);
                if (TextUtils.isEmpty(currentUserName)
                        || !participant.getId().equals(currentUserName)) {
                    copy.add(participant);
                }
            }

        } else {
            // No participants at all gives a null title, the same result as when the current user
            // is the only participant.
            return null;
        }

        final int size = copy.size();
        // One other participant gives their name; two give the first name, the localized "and"
        // string and the second name; three or more format the first name with the count of the
        // rest, e.g. four others give the first name and 3.
        switch (size) {
            case 1: {
                participant = copy.get(0);
                ParticipantModel m = new ParticipantModel(participant);
                return m.getDisplayName();
            }
            case 2: {
                participant = copy.get(0);
                ParticipantModel m1 = new ParticipantModel(participant);
                String result = "" + m1.getDisplayName();

                result += context.getString(R.string.conversation_chat_and);

                participant = copy.get(1);
                ParticipantModel m2 = new ParticipantModel(participant);
                result += m2.getDisplayName();

                return result;
            }
            case 0: {
                break;
            }
            default: {
                participant = copy.get(0);
                ParticipantModel m = new ParticipantModel(participant);

                return context.getString(R.string.conversation_chat_title,
                        m.getDisplayName(), (size - 1));
            }
        }

        return null;
    }

    public boolean isOriginatedByCurrentUser() {
        if (conversation != null && conversation.originator != null) {
            // The originator is compared by suUserId with the logged-in user id.
            return ModelCurrentUser.isLoggedInUser(conversation.originator.suUserId);
        }

        return false;
    }

    public String getOriginatorName() {
        if (conversation != null) {
            SuConversationOriginator originator = conversation.originator;

            if (originator != null) {
                // Prefers the originator's user name, then suUserName, and otherwise returns an
                // empty string.
                if (originator.user != null
                        && !TextUtils.isEmpty(originator.user.username)) {
                    return originator.user.username;

                } else if (!TextUtils.isEmpty(originator.suUserName)) {
                    return originator.suUserName;
                }
            }
        }

        return "";
    }

    public String getOriginatorId() {
        if (conversation != null) {
            SuConversationOriginator originator = conversation.originator;
            if (originator != null) {
                return originator.id;
            }
        }

        return null;
    }

    public List<ModelConversationMessage> getItems() {
        return items;
    }

    public ModelConversationMessage createItem(SuConversationChatEvent data) {
        if (data == null) {
            return null;
        }

        ModelConversationMessage item = new ModelConversationMessage(
                info, conversation, data);

        return item;
    }

    /**
     * Keyed by getEventId(). Messages with an empty value are dropped, and a later message with the
     * same value is ignored, so the first one added stays.
     */
    public void addItem(ModelConversationMessage message) {
        if (message == null) {
            return;
        }

        String messageId = message.getEventId();
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        if (!itemsById.containsKey(messageId)) {
            items.add(message);
            itemsById.put(messageId, message);
        }
    }

    public ModelConversationMessage getItem(int index) {
        // An out-of-range index returns null rather than throwing.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    public void setInfo(UrlModel info) {
        this.info = info;

        // Each call reruns populateItems; addItem keeps messages already present by event id, so a
        // repeated call adds only new events and does not rebuild existing messages with the new
        // info.
        populateItems();
    }

    private void populateItems() {
        SuConversationChatEvent entry;

        if (participantList != null && participantList.entries != null) {
            List<SuConversationChatEvent> entries = participantList.entries
                    .toList();

            for (int i = 0; i < entries.size(); i++) {
                entry = entries.get(i);
                addItem(createItem(entry));
            }
        }
        // The events loaded with the conversation count as seen: later events are newer than the
        // newest of them.
        for (ModelConversationMessage item : items) {
            // For example, timestamps 500 and 900 with lastUpdated at -1 give 900; a negative
            // timestamp counts as 0.
            lastUpdated = Math.max(lastUpdated, Math.max(0, item.getTimestamp()));
        }
    }

    public boolean isAvailableOffline() {
        if (conversation != null) {
            // A muted conversation counts as available offline even when it is not cached;
            // otherwise the cache is asked by id, which also covers an id-only conversation.
            return conversation.muted
                    || ConversationCache.getInstance().hasConversation(
                    conversationId);
        }

        return ConversationCache.getInstance()
                .hasConversation(conversationId);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public SuConversationTopic getTopic() {
        return conversation.topic;
    }

    public String getTitle() {
        // Uses info.urlId when it is non-empty, otherwise the topic id.
        if (info != null && !TextUtils.isEmpty(info.urlId)) {
            return info.urlId;
        }

        SuConversationTopic topic = getTopic();
        if (topic != null) {
            return topic.id;
        }

        return null;
    }

    public String getUrl() {
        if (info != null) {
            // pictureSmall wins when set; otherwise UrlUtil builds a URL from info. The topic
            // thumbnail is used only when no info is set.
            if (info.pictureSmall == null) {
                return UrlUtil.getItemUrl(info);
            } else {
                return info.pictureSmall;
            }
        }

        SuConversationTopic topic = getTopic();
        if (topic != null) {
            return topic.thumbnail;
        }

        return null;
    }

    public Intent createShareIntent(Context context, ShareDataBean shareData) {
        Intent intent = new Intent();

        int participantCount = getParticipantCount();
        // Raising zero to one keeps participantCount - 1, the number of others, from going
        // negative; e.g. 4 participants give 3 for both the plural choice and the formatted
        // number.
        if (participantCount == 0) {
            participantCount = 1;
        }

        intent.putExtra(ConversationComposeActivity.KEY_CONVERSATION_ID, getConversationId());
        intent.putExtra(ConversationComposeActivity.KEY_CONVERSATION_TITLE, shareData.title);
        intent.putExtra(
                ConversationComposeActivity.KEY_PARTICIPANTS_COUNT,
                context.getResources()
                        .getQuantityString(
                                R.plurals.conversation_toast_message_create_conversation_participants_count,
                                participantCount - 1, participantCount - 1));
        intent.putExtra(ConversationComposeActivity.KEY_IMAGE_URL, getUrl());

        // The avatar extra is added only when the cache has a participant for the current user's
        // conversation name.
        SuConversationParticipant participant = ModelCurrentUser.getInstance().getCurrentParticipant();
        if (participant != null) {
            intent.putExtra(ConversationComposeActivity.KEY_AVATAR_URL, participant.getThumbnail());
        }

        return intent;
    }

    public boolean hasCurrentUserParticipant() {
        PagedList<SuConversationParticipant> paged = getParticipants();

        if (paged != null) {
            for (int i = 0; i < paged.getSize(); i++) {
                // Participants are matched by suUserId against the logged-in user id; a null or
                // empty participant list gives false.
                if (ModelCurrentUser.isLoggedInUser(paged.get(i).getSuUserId())) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        // A conversation without an id equals nothing, not even itself.
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }

        // A String equals this conversation when its text is the id; anything else falls back to
        // Object identity, since ModelBase does not override equals.
        if (o != null && o instanceof String) {
            return o.equals(conversationId);
        }

        return super.equals(o);
    }
}
