/*
 * Supplies the url for each stumble pager position. Urls placed at a position live in a
 * SparseArray, and guesses fetched from the API wait in a list until a position takes them. At
 * most one stumble or guess request runs at a time through currentRequest, and most methods, as
 * well as the request callbacks, lock on the worker. Url ids that were shown but not yet reported
 * wait in unreportedCache and move to seenCache when a guess or report request carries them. The
 * result listener hears STUMBLE_READY when a request delivers and STUMBLE_INVALIDATED when the
 * placed or buffered urls change.
 */
package com.obrotia.android.app.stumble;

import android.util.Log;
import android.util.SparseArray;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.BuildConfig;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.ApiRequester;
import com.obrotia.api.SuErrorException;
import com.obrotia.api.SuRequest;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.StumbleGuesses;
import com.obrotia.api.objects.datamodel.SuStumbleUrls;
import com.obrotia.api.objects.datamodel.SuUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A class to hold a buffer of urls for a context, seen, guessbuffer.
 */
public class StumbleModelWorker
{
    static final String TAG = StumbleModelWorker.class.getSimpleName();

    private final ApiRequester apiClient = Registry.apiRequester;

    /**
     * The buffer is refilled once it holds this many guesses or fewer. With 3 buffered, nothing is
     * requested; after one is taken and 2 remain, a guess request starts.
     */
    int minBufferSize = 2;

    /**
     * Maps pager position to placed url; a key may map to null while its url is pending or after
     * invalidation.
     */
    SparseArray<SuUrl> stumbles = new SparseArray<SuUrl>();
    // stumbles received from guess requests that are not placed yet
    private List<SuUrl> guessBuffer = new ArrayList<SuUrl>();

    /**
     * Ids already sent to the server, either as reports or with a guess request.
     */
    SeenCache seenCache = new SeenCache();
    /**
     * Ids shown but not yet sent; addToUnreported adds only ids that are in neither cache.
     */
    SeenCache unreportedCache = new SeenCache();

    SuStumbleMode stumbleMode = new SuStumbleMode();

    /**
     * The single in-flight stumble or guess request; while it is set, needsRefill is false and
     * reportSeen sends nothing.
     */
    volatile ActivityStore currentRequest = null;
    volatile ActivityStore reportRequest = null;
    /**
     * The pager position that fetchStumble may fill from the buffer; it is set only through
     * setCurrentPosition.
     */
    private volatile int currentPosition = 0;
    /**
     * Starts as NO_OP, so events raised before setResultListener is called are dropped.
     */
    StumbleResultListener resultListener = StumbleResultListener.NO_OP;

    public synchronized void setStumbleMode(SuStumbleMode mode)
    {
        this.stumbleMode = mode;
    }

    /**
     * Replaces any pending request and marks the position empty until the answer arrives. The
     * first returned url is placed at that position; an empty result leaves the slot null. The
     * listener hears STUMBLE_INVALIDATED at once and STUMBLE_READY, with the url or null, when the
     * answer comes.
     */
    public synchronized void requestStumbles(final int position, String urlid, String urlString)
    {
        if (currentRequest != null)
        {
            currentRequest.cancel();
        }

        stumbles.put(position, null);

        SuRequestObserverAndroid<SuStumbleUrls> suStumbleCallback = new SuRequestObserverAndroid<SuStumbleUrls>()
        {
            @Override
            public void onReceive(SuRequest request, SuStumbleUrls result)
            {
                synchronized (StumbleModelWorker.this)
                {
                    currentRequest = null;
                    if (BuildConfig.DEBUG)
                    {
                        Log.d(TAG, "got initial contextual stumble urls: " + String.valueOf(result.size()));
                    }

                    SuUrl position0stumble = null;
                    if (result.size() > 0)
                    {
                        position0stumble = result.get(0);
                        if (BuildConfig.DEBUG)
                        {
                            Log.d(TAG, "setting new url at position " + String.valueOf(position) + ": " +
                                position0stumble.urlid);
                        }
                        stumbles.put(position, position0stumble);
                    }

                    // The refill can start only because currentRequest was cleared above.
                    refillIfNeeded();
                    resultListener.onStumbleEvent(StumbleEventType.STUMBLE_READY,
                        position0stumble);
                }
            }

            @Override
            public void onFailure(SuRequest request, SuErrorException ex)
            {
                synchronized (StumbleModelWorker.this)
                {
                    currentRequest = null;
                }
            }
        };
        HashMap<String, Object> requestDataHolder = new HashMap<>();
        requestDataHolder.put("position", position);

        if (urlid != null)
        {
            this.currentRequest = Registry.apiRequester.requestStumbleForUrlId(suStumbleCallback, urlid, requestDataHolder);
        }
        else
        {
            this.currentRequest = Registry.apiRequester.requestStumbleForUrl(suStumbleCallback, urlString, requestDataHolder);
        }

        resultListener.onStumbleEvent(StumbleEventType.STUMBLE_INVALIDATED, null);
    }

    /**
     * An empty slot makes the next getStumble take a new guess, if position is the current one.
     */
    public synchronized void invalidatePosition(int position)
    {
        stumbles.put(position, null);
        refillIfNeeded();
    }

    /**
     * SparseArray.indexOfValue compares with ==, so only the same SuUrl object matches; the method
     * returns -1 when that object is not placed.
     */
    public synchronized int positionOf(SuUrl url)
    {
        int index = stumbles.indexOfValue(url);
        return index != -1 ? stumbles.keyAt(index) : -1;
    }

    /**
     * A filled slot is returned as is; an empty one goes to fetchStumble, which may take a guess
     * from the buffer.
     */
    public synchronized SuUrl getStumble(int position)
    {
        SuUrl off = stumbles.get(position);
        if (off == null)
        {
            off = fetchStumble(position);
        }

        // debug
        if (off != null)
        {
            Log.d(TAG, String.format("getStumble() pos: %d, url: %s", position, off.urlid));

            if (off.isSponsored)
            {
                Log.d(TAG, String.valueOf(position) + " is a sponsored stumble");
            }
        }
        else
        {
            Log.d(TAG, String.format("getStumble() pos: %d, url is null", position));
        }

        return off;
    }

    public synchronized void refillIfNeeded()
    {
        if (needsRefill())
        {
            Log.d(TAG, "Request guesses, current size of buffer: " + String.valueOf(getBufferSize()));
            requestGuesses();
        }
    }

    public synchronized void reportSeen()
    {
        String[] seenIds = unreportedCache.getSeenIds();

        // Sends nothing while any request is running, so the ids stay queued until a later call.
        if (seenIds.length == 0 || currentRequest != null || reportRequest != null)
        {
            Log.d(TAG, "no stumbles to report as seen or request already running");
            return;
        }

        // When guesses are due anyway, the guess request carries the ids instead of a separate
        // report.
        if (needsRefill())
        {
            Log.d(TAG, "report seen stumble via guess");
            requestGuesses();
        }
        else
        {
            Log.d(TAG, "report seen stumble");
            SuRequestObserverAndroid suCallback = new SuRequestObserverAndroid()
            {
                @Override
                public void onReceive(SuRequest request, Object result)
                {
                    synchronized (StumbleModelWorker.this)
                    {
                        reportRequest = null;
                    }
                }

                @Override
                public void onFailure(SuRequest request, SuErrorException error)
                {
                    synchronized (StumbleModelWorker.this)
                    {
                        reportRequest = null;
                    }
                }
            };

            HashMap<String, Object> requestDataHolder = new HashMap<>();
            requestDataHolder.put("urlids", seenIds);

            // Ids move from unreported to seen before the report is sent, so a second call does
            // not send them again.
            unreportedCache.removeAll(seenIds);
            seenCache.markAllSeen(seenIds);

            reportRequest = Registry.apiRequester.reportSeenUrls(suCallback, seenIds, stumbleMode,
                "stumble", requestDataHolder);
        }
    }

    public synchronized void addToUnreported(SuUrl url)
    {
        // A null url is ignored.
        if (url != null)
        {
            String urlid = url.urlid;
            if (!seenCache.isSeen(urlid) && !unreportedCache.isSeen(urlid))
            {
                unreportedCache.markSeen(urlid);
            }
        }
    }

    public synchronized void cancelRequest()
    {
        if (currentRequest != null)
        {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    /**
     * Drops both placed stumbles and buffered guesses; clearBuffer below keeps the placed ones.
     */
    public synchronized void reset()
    {
        if (currentRequest != null)
        {
            currentRequest.cancel();
        }

        stumbles.clear();
        guessBuffer.clear();

        resultListener.onStumbleEvent(StumbleEventType.STUMBLE_INVALIDATED, null);
    }

    public synchronized void clearBuffer()
    {
        if (currentRequest != null)
        {
            currentRequest.cancel();
        }
        guessBuffer.clear();

        resultListener.onStumbleEvent(StumbleEventType.STUMBLE_INVALIDATED, null);
    }

    /**
     * Only the current position removes a url from the buffer. It takes the head, skipping urls
     * already placed elsewhere as long as more remain, places it and reports the change. A later
     * position only peeks at buffer index position minus stumbles.size(), and that size counts
     * empty slots too; with positions 0 to 2 in stumbles, position 4 reads guessBuffer index 1.
     * Earlier positions and out-of-range indexes return null.
     */
    private synchronized SuUrl fetchStumble(int position)
    {
        SuUrl stumble = null;

        if (getBufferSize() != 0)
        {
            int bufferPosition = position - stumbles.size();

            if (position == currentPosition)
            {
                stumble = guessBuffer.remove(0);

                // in case somebody is very impatient we skip duplicated urls
                while (stumble != null &&
                    stumbles.indexOfValue(stumble) != -1 &&
                    guessBuffer.size() > 0)
                {
                    stumble = guessBuffer.remove(0);
                }

                if (stumble != null)
                {
                    stumbles.put(position, stumble);
                }
                resultListener.onStumbleEvent(StumbleEventType.STUMBLE_INVALIDATED, null);
            } else if (position > currentPosition && bufferPosition >= 0 && bufferPosition < guessBuffer.size())
            {
                stumble = guessBuffer.get(bufferPosition);
            }
        }

        return stumble;
    }

    /**
     * When guesses arrive, they are appended to the buffer, another request starts if the buffer
     * is still short, and the listener gets the url for the current position, which getStumble may
     * take from the buffer.
     */
    private SuRequestObserverAndroid<StumbleGuesses> guessObserver = new SuRequestObserverAndroid<StumbleGuesses>()
    {
        @Override
        public void onReceive(SuRequest request, StumbleGuesses result)
        {
            if (BuildConfig.DEBUG)
            {
                Log.d(TAG, "received guesses: " + result);
            }

            synchronized (StumbleModelWorker.this)
            {
                // Cleared first so that the refillIfNeeded call below can start another request.
                currentRequest = null;
                int position = currentPosition;
                int added = addGuesses(result);
                int newCount = getBufferSize();
                boolean newguess = result.isNewGuess();

                Log.d(TAG, "guess added: " + String.valueOf(added) + ", new count: " + String.valueOf(newCount)
                    + ", new guess: " + String.valueOf(newguess) + ", position: " + String.valueOf(position));

                refillIfNeeded();
                resultListener.onStumbleEvent(StumbleEventType.STUMBLE_READY, getStumble(position));
            }
        }

        @Override
        public void onFailure(SuRequest request, SuErrorException error)
        {
            Log.d(TAG, "guess request failed: " + error.getMessage());
            // A failed guess request only frees the request slot, so the next refillIfNeeded call
            // requests guesses again.
            synchronized (StumbleModelWorker.this)
            {
                currentRequest = null;
            }
        }
    };

    // === helpers=========================
    private synchronized boolean needsRefill()
    {
        return (currentRequest == null && getBufferSize() <= minBufferSize);
    }

    private synchronized void requestGuesses()
    {
        if (getBufferSize() == 0)
        {
            Log.d(TAG, "buffer is zero, refill");
        }

        HashMap<String, Object> requestDataHolder = new HashMap<String, Object>();
        // Unreported ids travel with the guess request and count as seen from this point on.
        String[] seenIds = unreportedCache.getSeenIds();

        requestDataHolder.put("urlids", seenIds);
        seenCache.markAllSeen(seenIds);
        unreportedCache.removeAll(seenIds);

        currentRequest = apiClient.requestGuesses(guessObserver, stumbleMode, seenIds, null, 10, requestDataHolder);
    }

    /**
     * True when the url is placed at some position and is not still waiting in the buffer.
     */
    private synchronized boolean isAlreadyShown(SuUrl guess)
    {
        return (stumbles.indexOfValue(guess) >= 0 && !guessBuffer.contains(guess));
    }

    private synchronized int getBufferSize()
    {
        int bufferSize = guessBuffer.size();

        return bufferSize;
    }

    private synchronized int addGuesses(StumbleGuesses guesses)
    {
        int added = 0;

        for (int i = 0; i < guesses.size(); i ++)
        {
            SuUrl guess = guesses.get(i);

            // some modes allow repeated stumbles
            if (usesGuesses() || !isAlreadyShown(guess))
            {
                guessBuffer.add(guess);
                added++;
            }

            //debug
            if (guess != null)
            {
                if (guess.isSponsored)
                {
                    Log.d(TAG, "guess is a sponsored stumble");
                }
            }
        }

        Log.d(TAG, "guesses added to stumble array: " + String.valueOf(added));

        return added;
    }

    /**
     * Lists the modes for which addGuesses keeps urls that are already placed.
     */
    private boolean usesGuesses()
    {
        switch (stumbleMode.mode)
        {
            case 7:
            case 13:
                return true;
            default:
                return false;
        }
    }

    public void setResultListener(StumbleResultListener listener)
    {
        resultListener = listener;
    }

    public void setCurrentPosition(int position)
    {
        currentPosition = position;
    }

    public List<SuUrl> getStumbleList()
    {
        return toList(stumbles);
    }

    /**
     * Walks by array index, not by key, and keeps entries 0 through currentPosition. With keys 0
     * to 5 and currentPosition 2, the result has three entries, with empty slots included as null.
     * A null array gives null.
     */
    public <C> List<C> toList(SparseArray<C> data)
    {
        ArrayList<C> list = data == null ? null : new ArrayList<C>(data.size());
        if (list != null) for (int i = 0; i < data.size(); i++)
        {
            if (i <= currentPosition)
            {
                list.add(data.valueAt(i));
            }
        }
        return list;
    }

    public interface StumbleResultListener
    {
        /**
         * Default listener that ignores every event and returns false.
         */
        public static final StumbleResultListener NO_OP = new NoOpListener();

        public abstract boolean onStumbleEvent(StumbleEventType eventData, Object result);

        public class NoOpListener
            implements StumbleResultListener
        {
            @Override
            public boolean onStumbleEvent(StumbleEventType eventData, Object result)
            {
                return false;
            }
        }
    }
}
