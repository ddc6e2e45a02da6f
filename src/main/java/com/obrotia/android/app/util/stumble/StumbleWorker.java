/*
 * Keeps two lists of URL items: items fixed at display positions and a buffer of prefetched
 * guesses that the API returns in batches of 10. refresh() asks for a batch only when no request
 * is in flight and the buffer has shrunk to the threshold, and addGuessesToBuffer filters what
 * comes back. getItemAt returns a placed item, or fills or peeks a position from the buffer
 * relative to prefetchPosition. Separately, seen ids queued through addItem are reported by
 * pause(), one report at a time, moving ids between a pending list and a reported list.
 * resultListener receives change, error and raw-result callbacks, and most methods lock on the
 * worker.
 */
package com.obrotia.android.app.util.stumble;

import android.util.Log;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.StumbleManager;
import com.obrotia.android.app.interfaces.StumbleResultListener;
import com.obrotia.api.ApiEndpoints;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.GuessesModel;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StumbleWorker implements StumbleManager {
  private static final String logTag = StumbleWorker.class.getSimpleName();
  
  private final ApiEndpoints apiService = Registry.apiClient;
  
  /**
   * Refill threshold: refresh() fetches only when the buffer holds at most this many items, so
   * with 2 a buffer of 3 is skipped and a buffer of 2 is refilled; a positive bufferThreshold in a
   * response replaces it.
   */
  private int bufferThreshold = 2;
  
  /**
   * Holds the one tracked guesses or single-URL request; refresh() returns early while it is set,
   * and the guesses callback compares against it to drop replaced requests.
   */
  private volatile ApiRequest runningRequest = null;
  /**
   * Non-null while a seen-ids report is in flight, which limits pause() to one report at a time.
   */
  private volatile ApiRequest runningReport = null;
  /**
   * The display position that the head of the buffer fills; fetchStumbleAt maps later positions
   * onto buffer indices from it.
   */
  private volatile int prefetchPosition = 0;

  private StumbleResultListener resultListener = StumbleResultListener.NO_OP;
  
  private StumbleArray<UrlModel> positionedStumbles = new StumbleArray<UrlModel>();
  
  private StumbleBuffer<UrlModel> stumbleBuffer = new StumbleBuffer<UrlModel>();
  
  /**
   * queueSeenStumble adds an id to pending only when neither this list nor pendingUrlIds holds it.
   */
  private LinkedList<String> reportedUrlIds = new LinkedList<String>();
  private LinkedList<String> pendingUrlIds = new LinkedList<String>();

  private SuStumbleMode stumbleMode = new SuStumbleMode();

  @Override
  public synchronized void setMode(SuStumbleMode mode) {
    Log.d(logTag, "setStumbleMode - " + mode.type);
    
    // Cancel any running request before switching modes.
    resume();

    stumbleMode = mode;
  }

  @Override
  public synchronized void setModeWithArgs(SuStumbleMode mode, final String urlId, final Integer position) {
    Log.d(logTag, "setStumbleModeUrlId - urlId: " + urlId);
    
    setMode(mode);
    
    if (urlId != null) {
      runningRequest = Registry.apiClient.getUrlWithParams(new SuRequestObserverAndroid<UrlModel>() {
        @Override
        public void onResult (ApiRequest request, UrlModel result) {

          Log.d(logTag, "onResult[getSuUrlByUrlId]: " + request.isCompleted());

          positionedStumbles.insertAt(position, result);
          
          runningRequest = null;
          
          resultListener.onResult(result);
        }
      }, urlId, null);
    }
    
    resultListener.onSuccess();
  }
  
  @Override
  public synchronized void removeItem(int position) {
    positionedStumbles.removeAt(position);
  }
  
  @Override
  public synchronized UrlModel getItemAt(int position) {
    UrlModel stumbleAtPosition = positionedStumbles.getAt(position);
    if (stumbleAtPosition == null) {
      stumbleAtPosition = fetchStumbleAt(position);
    }

    if (stumbleAtPosition != null) {
      Log.d(logTag, "getStumbleAtPosition["+ position + "]: "
          + stumbleAtPosition.urlId
          + (stumbleAtPosition.sponsored ? " | SPONSORED" : ""));
      return stumbleAtPosition;
    } else {
      Log.d(logTag, "getStumbleAtPosition["+ position + "]: is NULL!");
      return null;
    }
  }


  @Override
  public synchronized void refresh() {
    
    Log.d(logTag, "requestStumbles" + " - stumbleType: " + stumbleMode.type + ", STUMBLE_BUFFER_SIZE: " + 10);
    
    int bufferSize = getBufferSize();
    
    if (runningRequest != null) {
      Log.d(logTag, "*** mRunningRequest already running. Ignored.");
      return;
    }
    
    if (getBufferSize() > bufferThreshold) {
      Log.d(logTag, "*** Ignored. Current bufferSize[" + bufferSize + "] is greater than threshold[" + bufferThreshold + "]");
      return;
    }
    
    Log.d(logTag, "*** Current bufferSize: " + bufferSize);
    if (stumbleBuffer.isEmpty()) Log.d(logTag, "*** Current buffer is EMPTY! Requesting to refill..");
    
    // Asks for 10 guesses in the current mode.
    runningRequest = apiService.stumble(new SuRequestObserverAndroid<GuessesModel>() {
      @Override
      public void onResult (ApiRequest request, GuessesModel result) {

        Log.d(logTag, "*** onResult[getStumbleGuessesWithAds]: " + request.isCompleted());

        // A canceled response, or one from a request that is no longer runningRequest, goes to the
        // error branch.
        if (request.status != RequestStatusMarker.SuRequestStatusCanceled && runningRequest == request) {
          
          Log.d(logTag, "*** *** Guesses.buffer_threshold: " + result.bufferThreshold);
          Log.d(logTag, "*** *** Guesses.size: " + result.getGuessCount());
          
          if (result.bufferThreshold > 0) {
            bufferThreshold = result.bufferThreshold;
          }
          
          // For mode type 13 the limit follows the last guess: listPosition 24 with offset 10
          // gives (24 + 1) % 10 = 5; a zero offset leaves the limit alone.
          if (stumbleMode.type == 13 && result.getGuessCount() > 0) {
            UrlModel lastStumble = result.getGuess(result.getGuessCount() - 1);
            if (stumbleMode.offset != 0) {
              stumbleMode.limit = (lastStumble.listPosition + 1) % stumbleMode.offset;
            }
          }
          
          // Cleared before the listener is called below, so a refresh() started from onResult is
          // not ignored.
          runningRequest = null;
          
          addGuessesToBuffer(result);
        } else {
          runningRequest = null;
          Log.d(logTag, "*** *** Request cancelled.");

          // Tell someone we have errors to display
          resultListener.onError(request.error);
        }

        // Give the observer all the details
        resultListener.onResult(result);
      }
    }, stumbleMode, null, 10, null);
  }

  @Override
  public synchronized void pause() {
    Log.d(logTag, "reportSeenStumbles");
      
    if (pendingUrlIds.size() == 0 || runningReport != null) {
      Log.d(logTag, "*** No stumbles to report as seen or request is already running!");
      return;
    }
    
    final String[] urlIds = pendingUrlIds.toArray(new String[pendingUrlIds.size()]);
    pendingUrlIds.clear();
    reportedUrlIds.addAll(Arrays.asList(urlIds));

    HashMap<String, Object> params = new HashMap<String, Object>();
    // The ids also travel in the params map so the callback can read them back from
    // request.extraParams under the same key.
    params.put("urlIds", urlIds);

    runningReport = Registry.apiClient.reportSeenUrls(new SuRequestObserverAndroid<SuDataModel>() {
      @Override
      public void onResult(ApiRequest request, SuDataModel result) {
        
        String[] seenUrlIds = (String[]) request.extraParams.get("urlIds");
        if (request.isCompleted()) {
          if (seenUrlIds != null) {
            // On success the ids leave pending in case they were re-added and are kept in
            // reported; pause() then runs again to send ids queued meanwhile.
            pendingUrlIds.removeAll(Arrays.asList(seenUrlIds));
          }
          for (int i = 0; i < seenUrlIds.length; i++) {
            Log.d(logTag, "*** Reported as seen: " + seenUrlIds[i]);
            if (!reportedUrlIds.contains(seenUrlIds[i])) reportedUrlIds.add(seenUrlIds[i]);
          }

          runningReport = null;
          pause();
        } else {
          // On failure the move is undone: the ids return to pending for the next pause() and
          // leave reported.
          List<String> reportedIds = Arrays.asList(seenUrlIds);
          pendingUrlIds.addAll(reportedIds);
          reportedUrlIds.removeAll(reportedIds);
          runningReport = null;
          
          // Tell someone we have errors to display
          resultListener.onError(request.error);
        }
      }
    }, urlIds, stumbleMode, null, params);
  }

  /**
   * Null items or ids are dropped, and an id already pending or reported is not queued twice.
   */
  public synchronized void queueSeenStumble(UrlModel seenStumble) {
    
    if (seenStumble == null || seenStumble.urlId == null) return;

    String seenUrlId = seenStumble.urlId;
    
    if (!reportedUrlIds.contains(seenUrlId) && !pendingUrlIds.contains(seenUrlId)) {
      pendingUrlIds.add(seenUrlId);
    }
  }

  @Override
  public synchronized void addItem(UrlModel item) {
    // Queues the item as seen and then tries to report at once.
    queueSeenStumble(item);
    pause();
  }

  @Override
  public synchronized void resume() {
    // Cancels the in-flight guesses or single-URL request; a running seen report is not touched.
    Log.d(logTag, "cancelRequest");

    if (runningRequest != null) {
      runningRequest.cancel();
      runningRequest = null;
    }
  }

  @Override
  public synchronized void stop() {
    // Cancels and empties the buffer but keeps the placed items, then calls onSuccess.
    Log.d(logTag, "clearStumbleBuffer");
    
    resume();

    stumbleBuffer.clear();
    
    resultListener.onSuccess();
  }

  @Override
  public void load(StumbleResultListener listener) {
    resultListener = listener;
  }
  
  @Override
  public void setPosition(int position) {
    // Not synchronized; the volatile field makes the value visible to fetchStumbleAt.
    prefetchPosition = position;
  }

  @Override
  public List<UrlModel> getItems() {
    return positionedStumbles.getAll();
  }

  @Override
  public int findIndex(long startIndex, int maxAdCount) {
    // Returns the count from the buffer's ageOut and calls onSuccess only when it is positive.
    int ageInCount = stumbleBuffer.ageOut(startIndex, maxAdCount);
    if (ageInCount > 0) {
      resultListener.onSuccess();
    }
    
    return ageInCount;
  }
  
  @Override
  public int getPositionOf(int position) {
    // Counts sponsored entries among the first position buffer items, with -1 meaning the whole
    // buffer; buffer [a, S, b, S] with position 3 gives 1.
    if (position == -1) position = stumbleBuffer.size();
    
    int count = 0;
    for (int i = 0; i < position && i < stumbleBuffer.size(); i++) {
      UrlModel stumbleAtPosition = stumbleBuffer.getAt(i);
      if (stumbleAtPosition != null && stumbleAtPosition.sponsored) count++;
    }
    
    return count;
  }
  
  private synchronized UrlModel fetchStumbleAt(int position) {

    if (stumbleBuffer.isEmpty()) return null;
    
    UrlModel nextStumble = null;
    if (position == prefetchPosition) {
      
      nextStumble = stumbleBuffer.removeFirst();
      // Skips buffered items already placed elsewhere; the loop ends at a new item or at null when
      // the buffer runs out.
      while (nextStumble != null && positionedStumbles.contains(nextStumble)) {
        nextStumble = stumbleBuffer.removeFirst();
      }
      
      if (nextStumble != null) {
        positionedStumbles.insertAt(position, nextStumble);
      }
      
      // Called even when nothing was placed.
      resultListener.onSuccess();
    } else if (position > prefetchPosition) {
      // Positions ahead of the prefetch position are read from the buffer without removing them.
      int bufferPosition = position - prefetchPosition - 1;
      // With prefetchPosition 5, position 7 reads buffer index 7 - 5 - 1 = 1.
      nextStumble = stumbleBuffer.getAt(bufferPosition);
    }
    
    return nextStumble;
  }
  
  private synchronized boolean isStumbleKnown(UrlModel newStumble) {
    return positionedStumbles.contains(newStumble) || stumbleBuffer.contains(newStumble);
  }
  
  private synchronized int getBufferSize() {
    return stumbleBuffer.size();
  }

  // ************************************************************************
  // *** Methods for adding guesses to the buffer
  // ************************************************************************
  private synchronized int addGuessesToBuffer(GuessesModel guesses) {
    int addedCount = 0;

    // Nulls are skipped; outside mode types 7 and 13, items already placed or buffered are skipped
    // too, so those two types let duplicates in.
    for (int i = 0; i < guesses.getGuessCount(); i++) {
      UrlModel stumble = guesses.getGuess(i);
      if (stumble == null || (!isSpecialMode() && isStumbleKnown(stumble))) {
        if (stumble != null && stumble.urlId != null) {
          if (isStumbleKnown(stumble)) {
            Log.d(logTag, "*** Not added. Duplicate: " + stumble.urlId
                + (stumble.sponsored ? " | SPONSORED " : ""));
          }
        } else {
          Log.d(logTag, "*** Not added. SuUrl is NULL!");
        }
      } else {
        stumbleBuffer.add(stumble);
        Log.d(logTag, "*** Adding to buffer: " + stumble.urlId + " | bufferSize: " + stumbleBuffer.size()
            + (stumble.sponsored ? " | SPONSORED" : ""));
        addedCount++;
      }

      if (stumble != null && stumble.sponsored) Log.d(logTag, "*** *** Guess is a sponsored stumble");
    }

    Log.d(logTag, "*** *** Added: " + addedCount);

    return addedCount;
  }

  private boolean isSpecialMode() {
    return stumbleMode.type == 7
        || stumbleMode.type == 13;
  }
}
