package com.obrotia.api.internal;

import android.content.Context;

import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.internal.action.ActionFactory;
import com.obrotia.api.params.RequestParams;

import org.apache.http.client.HttpClient;

/**
 * Session is the generic api holder. It holds the http client, the request params,
 * the context, the request manager, the client config and the action factory.
 */
public class ApiSession
{
   //Http Client.
   public HttpClient httpClient;

   // Base url and token of the requests
   public RequestParams params;

   // Android context
   public Context context;

   // Manager of the requests
   public RequestManager requestManager;

   // Client configuration
   public ApiClientConfig config;

   // Creates the action that performs a request
   public ActionFactory handler;

   /**
    * requestManager is not set here. ApiRequest reads it through this session, so it must be
    * assigned before any request runs.
    */
   public ApiSession(Context activity, ApiClientConfig config, ActionFactory handler)
   {
      this.context = activity;
      this.config = config;
      // Needs a non-null config. The token stays unset until RequestManager.setToken.
      this.params = new RequestParams(config.getBaseUrl());
      this.params.setToken(null);
      this.handler = handler;
   }
}
