package com.obrotia.api.objects.datamodel;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SuKeyword {

    /**
     * label for the keyword
     */
    public String label;

    /**
     * mode of the keyword
     */
    public String mode;

    /**
     * id of the keyword (topic)
     */
    public String topicId;

    /**
     * highlight flag of the keyword
     */
    public boolean highlight;

    public SuTopic topic;

    public SuKeyword(final JSONObject json) {
        // Any failure is logged and not rethrown. Fields read before the failing one keep their
        // values, and the rest stay null or false.
        try {
            label = json.getString("label");
            mode = json.getString("mode");
            topicId = json.getString("topicid");
            highlight = json.getBoolean("highlight");

            if (!TextUtils.isEmpty(topicId)) {
                // topicid is parsed before topic is assigned, so a non-numeric topicid leaves
                // topic null.
                final int id = Integer.parseInt(topicId);
                // create topic from the json object
                topic = new SuTopic(null);
                topic.name = label;
                topic.id = id;
                topic.picMedium = json.optString("pic_med");
                topic.thumb = json.optString("pic_thumb");
            }

        } catch (Exception dropid) {
            Log.w("SuKeyword", "Could not parse keyword json", dropid);
        }
    }

    public SuKeyword(final Bundle savedInstanceState) {
        // Only label is saved in and restored from a Bundle; mode, topicId, highlight and topic
        // are lost.
        label = savedInstanceState.getString("label");
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("label", label);

        return bundle;
    }

    @Override
    public String toString() {
        return "SuKeyword - " +
                "mHighlight=" + highlight
                + ", mLabel='" + label + '\''
                + ", mMode='" + mode + '\''
                + ", mTopicId='" + topicId + "'}";
    }
}
