/*
 * Represents one chat event in a conversation, extending ModelUrl with the event data and the
 * conversation it belongs to. Author names and avatars are looked up by the event's createdBy id
 * in the shared SuParticipantsCache. Messages are linked to their neighbours through setPrevious
 * and setNext, and these links must be set before the grouping checks run. isFirstInGroup and
 * isLastInGroup treat a message as starting or ending a group when the neighbour is missing, has a
 * different author or type, or lies ten or more minutes away.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.api.objects.datamodel.SuConversation;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent.EventType;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.List;

/**
 * An item holding chat message data.
 */
public class ModelConversationMessage extends ModelUrl {

    /**
     * The chat event; when it is null the getters return null, -1, EventType.DEFAULT or false.
     */
    private SuConversationChatEvent conversationData;
    private SuConversation conversation;
    
    // links to neighbours
    private ModelConversationMessage previousItem;
    /**
     * Both links default to null, which the grouping and time-gap checks read as a group boundary.
     */
    private ModelConversationMessage nextItem;

    public ModelConversationMessage(UrlModel item, SuConversation conversation,
            SuConversationChatEvent conversationData) {
        super(item);
        this.conversationData = conversationData;
        this.conversation = conversation;
    }
    
    public void setNext(ModelConversationMessage item) {
        nextItem = item;
    }
    
    public void setPrevious(ModelConversationMessage item) {
        previousItem = item;
    }
    
    /**
     * Returns null when the author id has no entry in the participants cache.
     */
    public String getAuthorDisplayName() {
        String authorId = getAuthorId();
        SuConversationParticipant participant = SuParticipantsCache.getInstance().getParticipant(authorId);
        if (participant != null) {
            ParticipantModel participantModel = new ParticipantModel(participant);
            return participantModel.getDisplayName();
        }
        return null;
    }
    
    public String getParticipantName(String id) {
        SuConversationParticipant participant = SuParticipantsCache.getInstance().getParticipant(id);
        ParticipantModel participantModel = new ParticipantModel(participant);
        return participantModel.getDisplayName();
    }
    
    public String getAuthorName() {
        
        String authorId = getAuthorId();
        return getParticipantName(authorId);
    }
    
    public String getAuthorAvatar() {
        SuConversationParticipant participant = SuParticipantsCache.getInstance().getParticipant(getAuthorId());
        if (participant != null) {
            return participant.getThumbnail();           
        }
        return null;
    }
    
    public EventType getMessageType() {
        if (conversationData != null) {
            return conversationData.type;
        }
        return EventType.DEFAULT;
    }
    
    /**
     * True only when the event author and the current user name are both non-empty and equal; the
     * author id is compared with the current user's user name.
     */
    public boolean isFromCurrentUser() {
        boolean result = false;
        
        if (conversationData != null) {
            String authorId = conversationData.createdBy;
            ModelCurrentUser model = ModelCurrentUser.getInstance();
            String userId = model.getUserName();
            
            if (!TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(userId)) {
                return authorId.equals(userId);
            }            
        }
        
        return result;
    }
    
    /**
     * Makes the same comparison as isFromCurrentUser, but checks hasUserName before it reads the
     * current user name.
     */
    public boolean isOwnedByCurrentUser() {
        

        if (conversationData == null) {
            return false;
        }
        
        ModelCurrentUser model = ModelCurrentUser.getInstance();
        if (!model.hasUserName()) {
            return false;
        }
        
        String author = conversationData.createdBy;
        if (TextUtils.isEmpty(author)) {
            return false;
        }

        return model.getUserName().equals(author);

    }
    
    public boolean isCreate() {
        if (conversationData == null) {
            return false;
        }
        
        return conversationData.type == EventType.CREATE;
    }
    
    public boolean isComment() {
        if (conversationData == null) {
            return false;
        }
        
        return conversationData.type == EventType.COMMENT;
    }
    
    public String getEventId() {
        
        if (conversationData != null) {
            return conversationData.id;
        }
        return null;
    }
    
    public String getOtherText() {
        if (conversationData != null) {
            return conversationData.message;
        }
        return null;
    }
    
    /**
     * -1 marks a missing event. The gap checks below treat this value as milliseconds.
     */
    public long getTimestamp() {
        if (conversationData != null) {
            return conversationData.timestamp3;
        }
        return -1;
    }
    
    public List<String> getMentions() {
        if (conversationData != null) {
            return conversationData.participants;
        }
        return null;
    }
    
    public String getAuthorId() {
        if (conversationData != null) {
            return conversationData.createdBy;
        } else {
            return null;
        }
    }
    
    /**
     * Compares the participant ids from the cache rather than the raw author ids, so two messages
     * share an author only when both authors are cached; item must not be null.
     */
    public boolean isSameAuthor(ModelConversationMessage item) {
        SuConversationParticipant p1 = SuParticipantsCache.getInstance().getParticipant(getAuthorId());
        SuConversationParticipant p2 = SuParticipantsCache.getInstance().getParticipant(item.getAuthorId());
        return p1 != null && p2 != null && p1.getId().equals(p2.getId());
    }
    
    /**
     * A group starts here when there is no previous message, when the previous one differs in
     * author or message type, or when at least ten minutes lie between them.
     */
    public boolean isFirstInGroup() {
        if (previousItem == null) {
            return true;
        }
        return !isSameGroup(this, previousItem) || hasTimeGapToPrevious();
    }
    
    /**
     * A group ends here when there is no next message, when the next one differs in author or
     * type, or when ten or more minutes separate them.
     */
    public boolean isLastInGroup() {
        if (nextItem == null) {
            return true;
        }
        return !isSameGroup(this, nextItem) || hasTimeGapToNext();
    }
    
    /**
     * A null argument counts as a different group.
     */
    private static boolean isSameGroup(ModelConversationMessage msg1, ModelConversationMessage msg2) {        
        if (msg1 == null || msg2 == null) {
            return false;
        }
        
        boolean isSameAuthor = msg1.isSameAuthor(msg2);
        boolean isSameType = msg1.getMessageType() == msg2.getMessageType();
        
        return isSameAuthor && isSameType;
    }
    
    // true when at least ten minutes lie between the previous message and this one
    public boolean hasTimeGapToPrevious() {
        if (previousItem == null) {
            return true;
        }
        
        long time1 = previousItem.getTimestamp();
        long time2 = getTimestamp();
        
        // 10*60*1000 is 600000; e.g. timestamps 1000 and 601000 differ by exactly 600000, which
        // counts as a gap.
        return (time2 - time1) >= 10*60*1000;
    }
    
    // true when at least ten minutes lie between this message and the next one
    public boolean hasTimeGapToNext() {
        if (nextItem == null) {
            return true;
        }
        
        long time1 = getTimestamp();
        long time2 = nextItem.getTimestamp();
        
        return (time2 - time1) >= 10*60*1000;
    }
}
