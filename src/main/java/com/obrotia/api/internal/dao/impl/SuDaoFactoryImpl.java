/*
 * Chooses an action by the model's type: JSON models get RestAction, text models get TextAction,
 * runnable models get RunnableAction, and any other model gets UrlFetchAction.
 */
package com.obrotia.api.internal.dao.impl;

import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.action.ActionFactory;
import com.obrotia.api.internal.action.ApiAction;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelJson;
import com.obrotia.api.objects.datamodel.SuDataModelText;
import com.obrotia.api.objects.datamodel.SuRunnableDataModel;

public class SuDaoFactoryImpl implements ActionFactory {
    public SuDaoFactoryImpl() {

    }

    @Override
    public ApiAction createAction(ApiSession context, SuDataModel model) {
        // The checks run in this order, so a model that matches more than one type gets the first
        // match; each call builds a new action.
        if (model instanceof SuDataModelJson) {
            return new RestAction(context);
        } else if (model instanceof SuDataModelText) {
            return new TextAction(context);
        } else if (model instanceof SuRunnableDataModel) {
            return new RunnableAction(context);
        } else {
            return new UrlFetchAction(context);
        }
    }
}
