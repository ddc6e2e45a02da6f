/*
 * Wraps an SuKeyword and exposes its label as the title, its topic id as the URL and its topic as
 * the page summary; each of these is null when there is no keyword.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuKeyword;
import com.obrotia.api.objects.datamodel.SuTopic;

public class ModelSearchData extends ModelBase {

    private SuKeyword data;

    public ModelSearchData(SuKeyword data) {
        this.data = data;
    }

    public boolean hasTitle() {
        return data != null && !TextUtils.isEmpty(getTitle());
    }

    public SuKeyword getData() {
        return data;
    }

    public String getTitle() {
        if (data != null) {
            return data.label;
        }
        return null;
    }
    
    public String getUrl() {
        if (data != null) {
            return data.topicId;
        }
        return null;
    }
    
    public SuTopic getPageSummary() {
        if (data != null) { 
            return data.topic;
        }
        return null;
    }

    /**
     * Checks only for null, so an empty topic id still counts as a URL; ModelSearch uses this
     * result to decide whether to build an interest model.
     */
    public boolean hasUrl() {
        return getUrl() != null;
    }
}
