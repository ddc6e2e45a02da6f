/*
 * Builds one activity-feed entry from a JSON object in its constructor. The group and type strings
 * are mapped onto enums, and optional fields are read only when their keys exist. Parsing errors
 * are printed and swallowed, so a constructed object may be only partly filled. A
 * conversationDetails object, if present, is parsed into a new SuConversation built with the
 * passed factory.
 */
package com.obrotia.api.objects.datamodel;

import android.text.TextUtils;

import com.obrotia.api.internal.SuDataModelFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SuActivity
{

    public enum ActivityGroup
    {
        NONE, FOLLOW, SHARE, CONVERSATION;
        /**
         * Matching is exact and case-sensitive: "share" gives SHARE, but "Share", an unknown
         * string or null all give NONE.
         */
        public static ActivityGroup fromGroupString(String groupString)
        {
            if (groupString == null)
                return NONE;

            if (groupString.equals("share"))
            {
                return SHARE;
            }
            else if (groupString.equals("follow"))
            {
                return FOLLOW;
            }
            else if (groupString.equals("conversation"))
            {
                return CONVERSATION;
            }

            return NONE;
        }
    }

    public enum ActivityType
    {
        NONE, CONVERSATION_COMMENT, CONVERSATION_CREATED, CONVERSATION_INVITE;
        /**
         * Null and empty strings skip the checks, and any string other than the three exact values
         * also gives NONE; e.g. "conversationcreated" gives CONVERSATION_CREATED while
         * "conversation_created" gives NONE.
         */
        public static ActivityType fromTypeString(String typeString)
        {
            if (!TextUtils.isEmpty(typeString))
            {
                if (typeString.equals("conversationparticipantsinvited"))
                {
                    return CONVERSATION_INVITE;
                }
                else if (typeString.equals("conversationcommentadded"))
                {
                    return CONVERSATION_COMMENT;
                }
                else if (typeString.equals("conversationcreated"))
                {
                    return CONVERSATION_CREATED;
                }
            }

            return NONE;
        }
    }

    public SuActivity(SuDataModelFactory factory, JSONObject result)
    {
        // These values are set before parsing, so an absent optional key leaves sourceUserId at -1
        // and urlId and message null.
        sourceUserId = -1;
        urlId = null;
        message = null;
        try
        {
            // id, read, group, type and occurred are required. A missing one throws, and every
            // later field stays at its default, while group is set to NONE.
            id = result.getString("id");
            read = result.getBoolean("read");
            group = ActivityGroup.fromGroupString(result.getString("group"));
            type = ActivityType.fromTypeString(result.getString("type"));
            occurred = result.getString("occurred");
            if (result.has("mute"))
            {
                mute = result.getBoolean("mute");
            }
            if (result.has("message"))
            {
                message = result.getString("message");
            }
            if (result.has("urlId"))
            {
                urlId = result.getString("urlId");
            }
            // noSource mirrors whether the key was present, so -1 with noSource false means the
            // JSON itself held -1.
            if (result.has("sourceUserId"))
            {
                noSource = false;
                sourceUserId = result.getInt("sourceUserId");
            }
            else
            {
                noSource = true;
            }
            if (result.has("conversationDetails"))
            {
                conversation = new SuConversation(factory);
                conversation.parseJson(result.getJSONObject("conversationDetails"));
            }
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            // occurred is the last required read, so null here means a required read failed. An
            // error in an optional field after occurred keeps the parsed group.
            if (occurred == null)
                group = ActivityGroup.NONE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String id;
    public ActivityGroup group;
    public ActivityType type;
    public boolean mute;
    public boolean read;
    public String occurred;
    public int sourceUserId;
    public boolean noSource;
    public String urlId;
    public String message;
    /**
     * user and liked are not set by this constructor and stay null.
     */
    public SuUser user;
    public SuConversation conversation;
    public UrlModel liked;
}
