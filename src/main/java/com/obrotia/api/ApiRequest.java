/*
 * Runs one API call on a pool thread and reports its outcome. run() moves the status from Pending
 * to Running, hands itself to the worker's execute, then sets Completed, or Failed with an
 * SuException built from whatever was thrown. cancel() can switch a Pending or Running request to
 * Canceled at any time. Either path then calls the session's request manager, which drops the
 * request from its key map and calls notifyObservers(), and wakes threads blocked in
 * awaitCompletion(). Status changes happen under this object's monitor, and the observer map is
 * guarded by its own lock. The worker must be set before run() is called.
 */
package com.obrotia.api;

import com.obrotia.api.callback.RequestObserver;
import com.obrotia.api.exceptions.ServerErrorException;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.action.ApiAction;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.util.SuApiLog;

import java.io.IOException;
import java.util.HashMap;

import static com.obrotia.api.callback.marker.ErrorMarker.SUErrorNetwork;
import static com.obrotia.api.callback.marker.ErrorMarker.SUErrorOther;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusCanceled;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusCompleted;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusFailed;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusPending;
import static com.obrotia.api.callback.marker.RequestStatusMarker.SuRequestStatusRunning;

public class ApiRequest implements Runnable
{
   private static final String logTag = ApiRequest.class.getSimpleName();

   public SuDataModel model;
   public HashMap<String, Object> params;
   public HashMap<String, Object> extraParams;
   public SuException error = null;
   public int status;
   public ApiAction worker = null;
   /**
    * Used as a set: every value is true, so adding the same observer again still gives it one
    * callback.
    */
   HashMap<RequestObserver, Boolean> observers = new HashMap<RequestObserver, Boolean>();
   ApiSession session;
   public final String key;
   /** The session token when the request was made: its X-Su-AccessTokenKey, even if the session ends meanwhile. */
   public final String token;

   public ApiRequest(ApiSession session, String key, SuDataModel model, HashMap<String, Object> params,
                     HashMap<String, Object> extraParams, int status)
   {
      this.session = session;
      this.model = model;
      this.params = params;
      this.extraParams = extraParams;
      this.status = status;
      this.key = key;
      this.token = session.params.getToken();
   }

   /**
    * Also records the pairing in the manager's per-observer map so the manager can track which
    * requests an observer is waiting on.
    */
   public void addObserver(RequestObserver observer)
   {
      synchronized (observers)
      {
         observers.put(observer, true);
         session.requestManager.addRequestToObserver(observer, this);
      }
   }

   /**
    * An exception thrown by one observer is logged and does not stop the rest. Each observer is
    * unlinked from this request in the manager after its callback, but it stays in this request's
    * own map.
    */
   public void notifyObservers()
   {
      synchronized (observers)
      {
         SuApiLog.info(logTag, "Request " + key + "(" + this + ") notifying observers - start");
         for (RequestObserver observer : observers.keySet())
         {
            try
            {
               SuApiLog.info(logTag, "*** Request[" + key + "] (" + this + ") notifying observer : " + observer);
               observer.onRequestCompleted(this, model);
            }
            catch (Exception e)
            {
               SuApiLog.error(logTag, "*** Request failed: ", e);
            }
            session.requestManager.removeRequestFromObserver(observer, this);
         }
      }
   }

   /**
    * Cancels the request if it is still pending or running.
    */
   public void cancel()
   {
      int storedStatus = 0;

      // Allow cancel to proceed only if appropriate
      synchronized (this)
      {
         // Statuses above Running are Canceled (3), Failed (4) and Completed (5), so a finished or
         // already canceled request is left as it is and notified only once.
         if (status > SuRequestStatusRunning)
         {
            return;
         }
         // The earlier status is kept because only a Running request has work in progress for the
         // worker to stop; a Pending request is just marked Canceled.
         storedStatus = status;
         status = SuRequestStatusCanceled;
      }

      // invoke worker

      if (storedStatus == SuRequestStatusRunning)
      {
         // Called outside the lock so that a slow worker cancel does not block run() from reading
         // the status.
         if (worker != null)
         {
            try
            {
               worker.cancel();
            }
            catch (Exception e)
            {
               e.printStackTrace();
               SuApiLog.debug(logTag, (e.getMessage() == null ? "" : e.getMessage()));
            }
         }
      }

      // A canceled request is reported here, because run() skips notification when it finds the
      // status Canceled.
      SuApiLog.info(logTag, "*** Calling observers and synchronizing from cancel method in request " + this);

      // notify the subscribers and roll out
      session.requestManager.onRequestProcessed(this);
      // Wakes awaitCompletion() waiters; Canceled (3) is above Running, so their wait loop ends.
      synchronized (this)
      {
         notifyAll();
      }
   }

   public boolean isCompleted()
   {
      return (status == SuRequestStatusCompleted);
   }

   public void run()
   {
      SuApiLog.info(logTag, "Entering run for request: " + this);

      SuException suException = null;

      try
      {
         synchronized (this)
         {
            // If cancel() ran before the pool reached this request, the status is Canceled. The
            // exception below then lands in the generic catch, which sets error, but the status
            // stays Canceled and no second notification happens.
            if (status == SuRequestStatusPending)
            {
               status = SuRequestStatusRunning;
            }
            else
            {
               throw new IllegalStateException("SuRequest not in SuRequestStatusPending state before running!");
            }
         }

         // Runs without holding the lock, so cancel() can change the status while the work is in
         // progress.
         worker.execute(this);

         synchronized (this)
         {
            if (status == SuRequestStatusRunning) // (status != SuRequestStatusRunning implies that status is cancelled)
            {
               status = SuRequestStatusCompleted;
            }
            else if (!(status == SuRequestStatusRunning || status == SuRequestStatusCanceled))
            {
               // Reached only for a status that is neither Running nor Canceled. The generic catch
               // below turns it into an "unexpected error" failure.
               throw new IllegalStateException("SuRequest not in SuRequestStatusRunning state after running! " + this + " status:" + status);
            }
         }
      }
      catch (SuException x)
      {
         SuApiLog.error(logTag, x.getMessage(), x);
         suException = x;
         x.printStackTrace();

      }
      catch (ServerErrorException e)
      {
         SuApiLog.error(logTag, e.getMessage(), e);
         e.printStackTrace();
         // The HTTP status becomes the SuException's subCode, next to the server's own error code
         // and message.
         suException = new SuException(e.errorCode, e.errorMessage, e.httpStatus);
      }
      catch (IOException ex)
      {
         SuApiLog.error(logTag, ex.getMessage(), ex);
         ex.printStackTrace();
         // Any I/O failure becomes error code 2; other unexpected exceptions become code 1.
         suException = new SuException(SUErrorNetwork, "A network error occurred");
      }
      catch (Exception x)
      {
         // Unexpected exception
         SuApiLog.error(logTag, x.getMessage(), x);

         x.printStackTrace();
         suException = new SuException(SUErrorOther, "An unexpected error occurred");
      }

      // set status to failed, if we have an error to return
      synchronized (this)
      {
         if (suException != null)
         {
            error = suException;

            if (status <= SuRequestStatusRunning) //to Prevent cancel overwrite
            {
               status = SuRequestStatusFailed;
            }
         }
      }

      // Gives the model a chance to record the failure along with the original params.
      if (status == SuRequestStatusFailed && model != null)
      {
         try
         {
            model.onError(params, error);
         }
         catch (Exception exception)
         {
            SuApiLog.error(logTag, "*** Exception: " + exception.getMessage(), exception);
         }
      }

      // A canceled request was already reported and waiters were woken by cancel(), so this avoids
      // notifying twice.
      if (status != SuRequestStatusCanceled)
      {
         SuApiLog.info(logTag, "*** Calling observers and synchronizing from run method in request: " + key);

         session.requestManager.onRequestProcessed(this);

         synchronized (this)
         {
            notifyAll();
         }
      }

      SuApiLog.info(logTag, "*** Leaving run for request: " + this);
   }

   /**
    * Waits on this object's monitor while the status is Pending (0) or Running (1). A request
    * created already Completed returns at once.
    */
   public synchronized void awaitCompletion() throws InterruptedException
   {
      SuApiLog.info(logTag, "Entering join for request " + this + " in state " + status);
      while (status <= SuRequestStatusRunning)
      {
         wait();
      }
      SuApiLog.info(logTag, "Leaving join for request " + this);
   }
}
