/*
 * Wraps a named list of topics built from a name and a PagedList rather than parsed from JSON; it
 * has no factory, is cacheable and always validates.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;

public class SuInterestList extends SuDataModelJson {

    public String name;

    public PagedList<SuTopic> interests;

    public SuInterestList(String name, PagedList<SuTopic> items) {
        super(null);
        this.name = name;
        this.interests = items;
    }

    @Override
    public String getKey() {
        return "interests";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        return true;
    }
}
