/*
 * Model for replies that only report success: validate is true only after a parse that found
 * _success true, and the null value before any parse counts as false.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

public class SuDataModelSuccess extends SuDataModelJson {
    public SuDataModelSuccess(SuDataModelFactory manager) {
        super(manager);
    }

    @Override
    public boolean validate(HashMap<String, Object> key) {
        return (success != null && success);
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
