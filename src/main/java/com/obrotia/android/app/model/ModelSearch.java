/*
 * Turns a ModelSearchData keyword into a search mode. The constructor sets the mode type to
 * SEARCH_KEYWORD and, when the keyword has a topic id, sets an interest model that wraps its
 * topic. The query accessors read from that search data.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuKeyword;

/**
 * Holds the data for a keyword search.
 */
public class ModelSearch extends ModelMode {

    private ModelSearchData query;

    /**
     * query must not be null here, because hasUrl is called on it before anything else.
     */
    public ModelSearch(ModelSearchData query) {
        this.query = query;

        if (query.hasUrl()) {
            setInterestModel(new ModelPageSummary(query.getPageSummary()));
        }
        setType(ModelMode.ModeType.SEARCH_KEYWORD);
    }

    public boolean isValidQuery() {
        return query != null && query.hasTitle();
    }

    public SuKeyword getData() {
        return query != null ? query.getData() : null;
    }

    public String getQueryTitle() {
        return query.getTitle();
    }

    public boolean hasQueryText() {
        return !TextUtils.isEmpty(getQueryText());
    }

    public String getQueryText() {
        return query.getUrl();
    }

    /**
     * Parses the topic id text; an empty value or a non-integer value gives -1, e.g. "42" gives 42
     * and "abc" gives -1.
     */
    public int getQueryAsInt() {
        String value = getQueryText();
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
