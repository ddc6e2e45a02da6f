package com.obrotia.api.callback;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;

/**
 * RequestObserver receives callbacks for an ApiRequest
 */
public interface RequestObserver
{
   /**
    * Called when the request is added.
    *
    * @param request Actual Request
    */
   public void onRequestAdded(ApiRequest request);

   /**
    * Called when the request is completed.
    * @param request Completed Request
    * @param model Model of the request
    */
   public void onRequestCompleted(ApiRequest request, SuDataModel model);
}
