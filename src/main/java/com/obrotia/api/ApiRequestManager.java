package com.obrotia.api;

import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.RequestManager;

/**
 * An {@link ApiEndpoints} built from a config, a session and a request manager.
 */
public class ApiRequestManager extends ApiEndpoints
{
   /**
    * Adds nothing of its own and hands all three collaborators straight to ApiEndpoints.
    */
   public ApiRequestManager(ApiClientConfig config, ApiSession session, RequestManager requestManager)
   {
      super(config, session, requestManager);
   }
}
