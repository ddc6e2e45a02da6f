/*
 * Reports a card change at a list position, with its request, success model and change type, or a
 * reset.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

public interface ItemChangeListener {
    public void onCardChanged(ApiRequest request, SuDataModelSuccess model, ListChangeListener.ChangeType changeType, int position);
    public void onReset();
}
