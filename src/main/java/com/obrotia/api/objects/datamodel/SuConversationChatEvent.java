/*
 * Parses one chat event of a conversation. Strings are read with empty defaults, the type is
 * mapped onto EventType, and a UTC createdAt text becomes epoch milliseconds. The participants
 * list starts empty, and parseJson does not fill it.
 */
package com.obrotia.api.objects.datamodel;

import android.text.TextUtils;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SuConversationChatEvent extends SuDataModelJson {

    public enum EventType {
        DEFAULT("default"),
        CREATE("create"),
        INVITE("invite"),
        COMMENT("comment");

        private String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Compares ignoring case against each value, so "Comment" gives COMMENT; null, empty and
         * unknown strings give DEFAULT.
         */
        public static EventType fromString(String type) {
            if (!TextUtils.isEmpty(type)) {
                for (EventType eventType : EventType.values()) {
                    if (eventType.getValue().equalsIgnoreCase(type)) {
                        return eventType;
                    }
                }
            }

            return DEFAULT;
        }
    }

    public String id;
    public String message;
    public EventType type;
    public String createdByName;
    /**
     * Stays -1 when the event has no createdAt.
     */
    public long timestamp3 = -1;
    public String createdBy;
    public List<String> participants = new ArrayList<String>();

    public SuConversationChatEvent(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject result) throws ParseException {
        this.id = result.optString("id");
        this.message = result.optString("message");
        this.type = EventType.fromString(result.optString("type"));
        this.createdByName = result.optString("createdByName");
        this.createdBy = result.optString("createdBy");
        String createdAt = result.optString("createdAt");

        // optString returns an empty string when the key is missing
        if (!TextUtils.isEmpty(createdAt)) {
            // The pattern reads the trailing Z as a literal letter, so the zone comes from
            // setTimeZone; without UTC the text would be read in the device zone and shifted by
            // its offset. Text that does not match, such as a value with fractional seconds, makes
            // parse throw ParseException out of parseJson.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.timestamp3 = sdf.parse(createdAt).getTime();
        }
    }

    @Override
    public String toString() {
        String str = "SuConversationChatEvent: ";
        // type is set only by parseJson, so this expects a parsed event.
        str += "\n*** mEventType: " + this.type.name();
        str += "\n*** mId: " + this.id;
        str += "\n*** mMessage: " + this.message;
        str += "\n*** mTimeStamp: " + this.timestamp3;
        str += "\n*** mCreatedBy: " + this.createdBy;
        str += "\n*** mParticipants: " + this.participants;
        return str;
    }

    // ////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODS
    //
    // ////////////////////////////////////////////////////////////////

    @Override
    public String getKey() {
        return "id";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        return false;
    }

}
