/*
 * Wraps one SuActivity from the activity feed and exposes its fields through null-safe getters.
 * The constructor builds three child models once: a ModelUrl for the liked target, a ModelUser for
 * the acting user and a ModelConversation. isActionable uses the activity group to pick which
 * child decides whether the item can be acted on. markRead sends a request through
 * Registry.apiClient and sets the read flag of the given item when the observer gets the result.
 * The conversation title, summary and invite text come from Android string and plural resources,
 * driven by participant counts and originator checks on the conversation model.
 */
package com.obrotia.android.app.model;

import android.content.Context;
import android.content.res.Resources;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.TimeUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivity;
import com.obrotia.api.objects.datamodel.SuActivity.ActivityGroup;
import com.obrotia.api.objects.datamodel.SuActivity.ActivityType;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

/*
 * This provides a wrapper around SuActivity objects.
 */
public class ModelActivityItem extends ModelBase {
    
    private static final String logTag = "a";
    
    /**
     * The wrapped activity may be null; the item-field getters then fall back to null, false or an
     * empty string, and setRead does nothing.
     */
    private SuActivity item;
    
    private ModelUrl urlModel;
    private ModelUser userModel;
    private ModelConversation conversationModel;
    
    
    /**
     * Both branches assign all three child models, so they are never null after construction;
     * isActionable and the conversation text methods use them without checks.
     */
    public ModelActivityItem(SuActivity params) {
        item = params;
        
        if (item != null) {
            urlModel = new ModelUrl(item.liked);
            userModel = new ModelUser(item.user);
            conversationModel = new ModelConversation(item.conversation);
        } else {
            urlModel = new ModelUrl();
            userModel = new ModelUser();
            conversationModel = new ModelConversation();
        }
        
    }
    
    public ModelUrl getUrlModel() {
        return urlModel;
    }
    
    /**
     * The group picks the check: FOLLOW needs a user, SHARE needs a liked item with a non-empty
     * urlId, and CONVERSATION needs a valid conversation. A null item, a null group or any other
     * group is not actionable.
     */
    public boolean isActionable() {
        if (item == null) {
            return false;
        }
        
        if (item.group == null) {
            return false;
        }
        
        switch (item.group) {
            case FOLLOW:
                return userModel.hasUser();
            case SHARE:
                return urlModel.hasLink();
            case CONVERSATION:
                return conversationModel.isValid();
            default:
                return false;
        }
    }
    
    public String getItemId() {
        if (item != null) {
            return item.id;
        }
        return null;
    }

    public String getTimeRaw() {
        if (item != null) {
            return item.occurred;
        }
        return null;
    }

    /**
     * Unlike getTimeRaw, this gives an empty string rather than null when there is no activity;
     * TimeUtil formats the occurred value.
     */
    public String getRelativeTime() {
        if (item != null) {
            return TimeUtil.getRelativeTime(item.occurred);
        }
        return "";
    }

    public String getTitleRaw() {
        if (item != null) {
            return item.message;
        }

        return null;
    }

    public SuUser getUser() {
        if (item != null) {
            return item.user;
        }

        return null;
    }

    public UrlModel getTarget() {
        if (item != null) {
            return item.liked;
        }

        return null;
    }

    public ActivityGroup getType() {
        if (item != null) {
            return item.group;
        }

        return null;
    }

    public ActivityType getSubtype() {
        if (item != null) {
            return item.type;
        }

        return null;
    }

    public boolean isRead() {
        if (item != null) {
            return item.read;
        }
        return false;
    }
    
    public boolean hasConversationUpdate() {
        return conversationModel.isAvailableOffline();
    }
    
    public ModelConversation getConversationModel() {
        return conversationModel;
    }
    
    /**
     * Compares the result of getType, so a null activity or a null group gives false.
     */
    public boolean isConversation() {        
        return getType() == ActivityGroup.CONVERSATION;
    }

    public void setRead(boolean isRead) {
        if (item != null) {
            item.read = isRead;
        }
    }

    public boolean isOlderThan(ModelActivityItem other) {
        // A positive comparison means other occurred later; other must not be null.
        return TimeUtil.compareDates(getTimeRaw(), other.getTimeRaw()) > 0;
    }

    /**
     * Acts on the given item, not on this one. It returns at once when other or its id is null,
     * and otherwise asks the API client to mark that id read. The observer sets other's read flag
     * to true when the request completed and to false otherwise, so the local flag follows the
     * request outcome.
     */
    public void markRead(final ModelActivityItem other) {

        if (other == null || other.getItemId() == null) {
            return;
        }

        SuRequestObserverAndroid<SuDataModelSuccess> observer = new SuRequestObserverAndroid<SuDataModelSuccess>() {

            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess result) {

                if (request.isCompleted()) {
                    SuLog.infoIf(false, logTag, "requestSetItemRead: Success");
                    other.setRead(true);
                } else {
                    SuLog.infoIf(false, logTag, "requestSetItemRead: Failed");
                    other.setRead(false);
                }
            }
        };

        Registry.apiClient.markActivityRead(observer, other.getItemId());
    }

    /**
     * If the current user started the conversation, the self title is used. Otherwise the other
     * title is formatted with the activity user's display name, or an empty string is returned
     * when there is no user; context must not be null.
     */
    public String getConversationTitle(Context context) {
        
        Resources res = context.getResources();
        
        if (conversationModel.isOriginatedByCurrentUser()) {
            return res.getString(R.string.ac_item_conversation_title_comments_self);
        } else {
            SuUser user = getUser();
            if (user != null) {
                return res.getString(R.string.ac_item_conversation_title_comments, user.getDisplayName());
            } else {
                return "";
            }
        }
    }

    /**
     * For a conversation the current user started, the created plural is chosen by the number of
     * other participants. A count of 0 gives an empty string, 1 passes the first other
     * participant's name, and larger counts pass the count as text, e.g. 3 passes "3". Any other
     * conversation uses the invite text.
     */
    public String getConversationSummary(Context context) {
        
        Resources res = context.getResources();
        
        
        if (conversationModel.isOriginatedByCurrentUser()) {
            
            int count = conversationModel.getOtherParticipantCount();
            switch (count) {
                case 0: return "";
                case 1:
                    return res.getQuantityString(R.plurals.ac_item_conversation_title_created, count, 
                            conversationModel.getFirstOtherParticipantName());                     
                default:
                    String s = String.valueOf(count);
                        return res.getQuantityString(R.plurals.ac_item_conversation_title_created, count, s);                        
            }
            
        } else {
            return getInviteText(context);
        }
    }

    /**
     * Covers three cases: the current user is the originator, the current user is a participant in
     * someone else's conversation, or neither. A count of 0 in any case breaks out of the switch
     * and reaches the final empty string.
     */
    public String getInviteText(Context context) {
        Resources res = context.getResources();
        
        boolean isOriginator = conversationModel.isOriginatedByCurrentUser();
        int count = conversationModel.getOtherParticipantCount();
        if (isOriginator) {
            switch (count) {
                case 0:
                    break;
                case 1:
                    return res.getQuantityString(R.plurals.ac_item_conversation_title_invite_self, count,
                            conversationModel.getFirstOtherParticipantName());
                default:
                    String s = String.valueOf(count);
                    return res.getQuantityString(R.plurals.ac_item_conversation_title_invite_self, count, s);
            }
            
        } else {
            
            String s1 = conversationModel.getOriginatorName();
            // When the current user is a participant, count 2 uses a fixed string with only the
            // originator name. Counts of 1 and 3 or more pass the originator name plus count minus
            // one, e.g. count 4 passes "3".
            if (conversationModel.hasCurrentUserParticipant()) {
                switch (count) {
                    case 0:
                        break;
                    case 1:
                        String s = String.valueOf(count - 1);
                        return res.getQuantityString(R.plurals.ac_item_conversation_title_invite, count, s1, s);
                    case 2:                        
                        return res.getString(R.string.ac_item_conversation_title_invite_two, s1);
                    default:
                        s = String.valueOf(count - 1);
                        return res.getQuantityString(R.plurals.ac_item_conversation_title_invite, count, s1, s);
                }           
            } else {
                // When the current user is not a participant, count 1 passes the originator and
                // the first other participant's name, and larger counts pass the originator and
                // the full count.
                switch (count) {
                    case 0: break;
                    case 1:
                        return res.getQuantityString(R.plurals.ac_item_conversation_title_invite_other, count, s1,
                                conversationModel.getFirstOtherParticipantName());
                    default:
                        String s = String.valueOf(count);
                        return res.getQuantityString(R.plurals.ac_item_conversation_title_invite_other, count, s1, s);
                }   
                
            }
        }
        
        return "";
    }
}
