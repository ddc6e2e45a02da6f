/*
 * Shared base for actions that send an HTTP request: subclasses store the request they build in
 * the request field, so cancel can abort it.
 */
package com.obrotia.api.internal.dao.impl;

import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.action.ApiAction;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class BaseHttpAction extends ApiAction {

    HttpRequestBase request = null;

    public BaseHttpAction(ApiSession context) {
        super(context);
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.abort();
        }
    }

}
