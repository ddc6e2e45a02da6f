/*
 * Records url ids with the time each one was marked, and every access locks the map. The stumble
 * worker keeps one cache for ids already reported and one for ids still to report.
 */
package com.obrotia.android.app.stumble;

import java.util.HashMap;

/**
 * Keeps track of urls seen.  Only the urlids are kept.  Is thread-safe.
 */
public class SeenCache
{
    HashMap<String, Long> seenTimes = new HashMap<>();

    public void markSeen(String urlid)
    {
        synchronized (seenTimes)
        {
            // Marking an id that is already present only refreshes its time.
            seenTimes.put(urlid, System.currentTimeMillis());
        }
    }

    public void markAllSeen(String[] urlids)
    {
        synchronized (seenTimes)
        {
            // Holding the map lock across the loop makes the batch appear at once to other
            // threads; markSeen takes the same lock again, which Java monitors allow.
            for (int i = 0; i < urlids.length; i++)
            {
                markSeen(urlids[i]);
            }
        }
    }

    public void removeAll(String[] urlids)
    {
        synchronized (seenTimes)
        {
            for (int i = 0; i < urlids.length; i++)
            {
                seenTimes.remove(urlids[i]);
            }
        }
    }

    public boolean isSeen(String urlid)
    {
        synchronized (seenTimes)
        {
            return seenTimes.containsKey(urlid);
        }
    }

    public String[] getSeenIds()
    {
        synchronized (seenTimes)
        {
            // Returns a copy of the keys, so callers can iterate over it or change the cache
            // without holding the lock; the order follows the HashMap and is unspecified.
            String[] seenIds = new String[seenTimes.size()];

            int i = 0;
            for (String id : seenTimes.keySet())
            {
                seenIds[i++] = id;
            }

            return seenIds;
        }
    }
}
