/*
 * Wraps an SuTopic for display. A null topic shows the loading text, a ModelMarker topic shows the
 * loading-error text, and a RequestStatusMarker topic has no name. wrapAll turns a paged list of
 * topics into a list of these wrappers in index order.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.api.Util;
import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

/*
 * The Model data for a SUTopic.
 */
public class ModelPageSummary extends ModelBase {

    private SuTopic topic;

    public ModelPageSummary(SuTopic topic) {
        this.topic = topic;
    }

    /**
     * Requires a positive id and a non-empty name; the marker types are not checked here.
     */
    public boolean isValidTopic() {
        return topic != null && topic.id > 0 && !TextUtils.isEmpty(topic.name);
    }

    public String getName() {

        if (topic == null) {
            return SUApp.getInstance().getString(R.string.loading);
        }

        if (topic instanceof ModelMarker) {
            return SUApp.getInstance().getString(R.string.loading_error);
        }

        if (topic instanceof RequestStatusMarker) {
            return null;
        }

        return topic.name;
    }

    public String getFollowerText() {
        if (topic == null || topic instanceof ModelMarker || topic instanceof RequestStatusMarker) {
            return null;
        }

        String label;
        // Only a count of exactly one takes the singular label.
        if (topic.followers == 1) {
            label = SUApp.getInstance().getString(R.string.follower);
        } else {
            label = SUApp.getInstance().getString(R.string.followers);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(Util.formatCount(topic.followers));
        builder.append(" ");
        builder.append(label);
        return builder.toString();
    }

    public String getImageUrl() {
        if (topic == null || topic instanceof ModelMarker || topic instanceof RequestStatusMarker) {
            return null;
        }

        return topic.picMedium;
    }

    public int getTopicId() {

        if (topic != null) {
            return topic.id;
        }

        // -1 only when there is no topic.
        return -1;
    }

    public SuTopic getPage() {
        return topic;
    }
    
    /**
     * Create a list of ModelPageSummary from PagedList of SuTopic.
     * @return List of ModelPageSummary objects.
     */
    public static List<ModelPageSummary> wrapAll(PagedList<SuTopic> input) {
        List<ModelPageSummary> result = new ArrayList<ModelPageSummary>();
        
        // Wraps each entry returned by get, from index 0 up to getSize; input must not be null.
        for (int index = 0; index < input.getSize(); ++index) {
            result.add(new ModelPageSummary(input.get(index)));
        }
        
        return result;
    }

}
