package com.obrotia.api.internal;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.RequestObserver;
import com.obrotia.api.internal.threadpool.ThreadPool;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuRunnableDataModel;
import com.obrotia.api.util.SuApiLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusCompleted;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusPending;

/**
 * A task queue implementation that will queue up all request activity from an activity
 */
public class RequestManager
{

   private static final String logTag = RequestManager.class.getSimpleName();
   /**
    * In-flight requests by key, so identical calls join one request. An entry is removed when the
    * request finishes or is canceled.
    */
   private HashMap<String, ApiRequest> requestsByKey;
   /**
    * Reverse index from observer to its requests. An observer's entry is dropped once its map is
    * empty.
    */
   private HashMap<RequestObserver, HashMap<ApiRequest, Boolean>> observerRequests;

   private ApiSession session;
   private ThreadPool dispatcher;
   private static ArrayList<String> ignoredKeys;
   private SuDataModelFactory modelFactory;
   static
   {
      // Params under these names are left out of the key, so calls that differ only in them share
      // one request.
      ignoredKeys = new ArrayList<String>();
      ignoredKeys.add("guess_urlids");
      ignoredKeys.add("skipped_urlids");
   }

   public RequestManager(ApiSession session)
   {
      requestsByKey = new HashMap<String, ApiRequest>();
      observerRequests = new HashMap<RequestObserver, HashMap<ApiRequest, Boolean>>();
      modelFactory = new SuDataModelFactory();
      this.session = session;
      dispatcher = new ThreadPool(POOL_SIZE);
   }

   /** Number of worker threads that run requests. */
   private static final int POOL_SIZE = 4;

   public boolean hasSession()
   {
      return session.params.getToken() != null;
   }

   public void clearSession()
   {
      setToken(null);
      clearModels();
   }

   public void clearModels()
   {
      modelFactory.clear();
   }

   /**
    * Concatenates the entries in map iteration order. {q=cats, ids=[1,2]} gives
    * "q-cats;ids-1+2+;", a null value gives "key-null;", and an empty map gives "".
    */
   private String buildRequestKey(HashMap<String, Object> urlParams)
   {
      StringBuilder value = new StringBuilder();
      for (Map.Entry<String, Object> entry : urlParams.entrySet())
      {
         if (ignoredKeys.contains(entry.getKey()))
         {
            continue;
         }
         value.append(entry.getKey());
         value.append('-');
         Object obj = entry.getValue();
         if (obj instanceof Iterable<?>)
         {
            for (Object item : (Iterable<?>) obj)
            {
               value.append(item);
               value.append('+');
            }
            value.append(";");
         }
         else if (obj != null && obj.getClass().isArray())
         {
            for (int i = 0; i < Array.getLength(obj); i++)
            {
               value.append(Array.get(obj, i));
               value.append('+');
            }
            value.append(";");
         }
         else
         {
            value.append(entry.getValue());
            value.append(';');
         }
      }
      return value.toString();
   }

   /**
    * Holds this manager's lock as well as the factory's.
    */
   public synchronized <E extends SuDataModel> E getModel(Class<E> clazz, HashMap<String, ?> urlParams)
   {
      return modelFactory.getOrCreate(clazz, urlParams);
   }

   /**
    * Get or set a request using the key elements
    *
    * @param requestObserver - the subscribing observer of the request
    * @param clazz           - model for the request
    * @param urlParams       key values that make up the request
    */
   public <E extends SuDataModel> ApiRequest getRequest(RequestObserver requestObserver, Class<E> clazz, HashMap<String, Object> urlParams)
   {
      // All public overloads join an identical in-flight request when one exists.
      return getOrCreateRequest(requestObserver, clazz, urlParams, null, null, true);
   }

   /**
    * Get or set a request using the key elements
    *
    * @param requestObserver - the subscribing observer of the request
    * @param clazz           - model for the request
    * @param urlParams       key values that make up the request when the request is made
    * @param extraParams     extra params that are set for within the request. These params are not used for key in the request object
    */
   public <E extends SuDataModel> ApiRequest getRequest(RequestObserver requestObserver, Class<E> clazz, HashMap<String, Object> urlParams, HashMap<String, Object> extraParams)
   {
      return getOrCreateRequest(requestObserver, clazz, urlParams, null, extraParams, true);
   }

   /**
    * Get or set a request using the key elements
    *
    * @param requestObserver - the subscribing observer of the request
    * @param clazz           - model for the request
    * @param urlParams       - key values
    * @param callback        - receives the request and its model before the request is dispatched
    */
   public <E extends SuDataModel> ApiRequest getRequest(RequestObserver requestObserver, Class<E> clazz, HashMap<String, Object> urlParams, ModelCallback<E> callback)
   {
      return getOrCreateRequest(requestObserver, clazz, urlParams, callback, null, true);
   }

   /**
    * Creates a request for a runnable model and dispatches it
    *
    * @param requestObserver
    * @param model
    * @param parmams
    * @return the dispatched request
    */
   public synchronized ApiRequest createRequest(RequestObserver requestObserver, SuRunnableDataModel model, HashMap<String, Object> parmams)
   {
      // The key is empty and the request is never put in requestsByKey, so no other call can join
      // it and hasPendingRequests does not count it.
      ApiRequest request = new ApiRequest(session, "", model, parmams, null, SuRequestStatusPending);
      if (requestObserver != null)
      {
         requestObserver.onRequestAdded(request);
         request.addObserver(requestObserver);
      }
      request.worker = session.handler.createAction(session, model);
      dispatcher.execute(request);
      return request;
   }

   /**
    * a callback interface for passing api model back to the observer
    *
    * @param <E>
    */
   public interface ModelCallback<E extends SuDataModel>
   {
      void onModelReady(ApiRequest request, E suApiModel);
   }

   /**
    * Order: join an in-flight request, else answer from a valid cached model, else create,
    * register and dispatch a new request.
    */
   private synchronized <E extends SuDataModel> ApiRequest getOrCreateRequest(RequestObserver requestObserver, Class<E> clazz, HashMap<String, Object> urlParams, ModelCallback<E> callback,
                                                                              HashMap<String, Object> extraParams, boolean joinRequest)
   {
      SuDataModel model;
      ApiRequest request;
      String key = buildRequestKey(urlParams);
      SuApiLog.warn(logTag, "getRequest: " + key);
      // If get a request with the same key, return the request without posting it
      if (joinRequest)
      {
         request = requestsByKey.get(key);
         if (request != null)
         {
            // Finding the request in the map under the manager lock means onRequestProcessed has
            // not removed it yet, so this observer will still be notified. A joining observer gets
            // no onRequestAdded.
            synchronized (request)
            {
               if (requestObserver != null)
               {
                  request.addObserver(requestObserver);
               }
            }
            return request;
         }

         // If the cached model already holds valid data, return a completed request
         model = modelFactory.getOrCreate(clazz, urlParams);
         // On a cache hit nothing is dispatched or registered. The observer is called
         // synchronously on the caller's thread while the manager lock is held.
         if (model.validate(urlParams))
         {
            ApiRequest completedRequest = new ApiRequest(session, key, model, urlParams, extraParams, SuRequestStatusCompleted);
            if (requestObserver != null)
            {
               requestObserver.onRequestAdded(completedRequest);
               requestObserver.onRequestCompleted(completedRequest, model);
            }
            return completedRequest;
         }
      }
      else
      {
         model = modelFactory.getOrCreate(clazz, urlParams);
      }

      request = new ApiRequest(session, key, model, urlParams, extraParams, SuRequestStatusPending);
      if (requestObserver != null)
      {
         requestObserver.onRequestAdded(request);
         request.addObserver(requestObserver);
      }
      // Registered before dispatch, under the manager lock, so a concurrent identical call joins
      // this request.
      requestsByKey.put(key, request);
      SuApiLog.info(logTag, "*** Added: " + key);

      // The worker must be set before dispatch, because run calls worker.execute.
      request.worker = session.handler.createAction(session, model);
      // Runs before dispatch, so it can adjust the request or model first. Its exceptions are
      // logged and the request is still dispatched.
      if (callback != null)
      {
         try
         {
            ((ModelCallback<SuDataModel>) callback).onModelReady(request, model);
         }
         catch (Exception e)
         {
            SuApiLog.debug(logTag, (e.getMessage() + "\r\n" + e.getStackTrace()));
         }
      }
      dispatchRequest(request);

      return request;
   }

   /**
    * Protected so a subclass can change how requests reach the pool.
    */
   protected void dispatchRequest(ApiRequest request)
   {
      dispatcher.execute(request);
   }

   /**
    * Called from ApiRequest.run and ApiRequest.cancel. The request is removed before notifying, so
    * later identical calls start a new request.
    */
   public void onRequestProcessed(ApiRequest request)
   {
      // Only the map update is synchronized; the observers are notified outside the lock.
      SuApiLog.warn(logTag, "onRequestProcessed");
      synchronized (this)
      {

         if (requestsByKey.get(request.key) == request)
         {
            requestsByKey.remove(request.key);
            SuApiLog.info(logTag, "*** Removed: " + request.key);
         }
      }
      request.notifyObservers();

   }

   /**
    * Adding a pair that is already present only logs; the map keeps one entry.
    */
   public synchronized void addRequestToObserver(RequestObserver observer, ApiRequest request)
   {
      SuApiLog.warn(logTag, "addRequestToObserver");
      HashMap<ApiRequest, Boolean> requestMap = observerRequests.get(observer);
      if (requestMap == null)
      {
         requestMap = new HashMap<ApiRequest, Boolean>();
         observerRequests.put(observer, requestMap);
      }
      else
      {
         if (requestMap.containsKey(request))
         {
            SuApiLog.debug(logTag, "*** Request already in observer map!");
         }
      }
      requestMap.put(request, true);
   }

   /**
    * Removing an unknown pair only logs and changes nothing else.
    */
   public synchronized void removeRequestFromObserver(RequestObserver observer, ApiRequest request)
   {
      SuApiLog.warn(logTag, "removeRequestFromObserver");
      HashMap<ApiRequest, Boolean> requestMap = observerRequests.get(observer);
      if (requestMap == null)
      {
         SuApiLog.debug(logTag, "*** No requests for the observer!");
         return;
      }
      if (!requestMap.containsKey(request))
      {
         SuApiLog.debug(logTag, "*** Request not in observer map!");
      }
      requestMap.remove(request);
      if (requestMap.size() == 0)
      {
         observerRequests.remove(observer);
      }

   }

   /**
    * Counts only keyed, in-flight requests. Requests from createRequest and cache hits are not
    * included.
    */
   public synchronized boolean hasPendingRequests()
   {
      return requestsByKey.size() > 0;
   }

   /**
    * Replaces the token on the session's shared params, so it applies to every later request.
    */
   public void setToken(String oAuthToken)
   {
      session.params.setToken(oAuthToken);
   }
}
