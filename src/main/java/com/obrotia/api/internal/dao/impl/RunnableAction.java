/*
 * Runs a request whose model does its own work. execute remembers the request and calls run on its
 * model, which must be a SuRunnableDataModel, and cancel calls reset on the last remembered model.
 */
package com.obrotia.api.internal.dao.impl;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.action.ApiAction;
import com.obrotia.api.objects.datamodel.SuRunnableDataModel;

public class RunnableAction extends ApiAction {

    ApiRequest currentRequest = null;

    public RunnableAction(ApiSession context) {
        super(context);
    }

    @Override
    public void execute(ApiRequest apiRequest) {
        currentRequest = apiRequest;
        ((SuRunnableDataModel) apiRequest.model).run();
    }

    @Override
    public void cancel() {
        if (currentRequest != null) {
            ((SuRunnableDataModel) currentRequest.model).reset();
        }

    }

}
