/*
 * Picks the action object that will run a request for a given data model within a session.
 */
package com.obrotia.api.internal.action;

import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.objects.datamodel.SuDataModel;

public interface ActionFactory {
    public ApiAction createAction(ApiSession context, SuDataModel model);
}
