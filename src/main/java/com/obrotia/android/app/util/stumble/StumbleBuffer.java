package com.obrotia.android.app.util.stumble;

import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Stumble-specific Queue for UrlModel-based (our API model object) candidates.
 * - Fast access to candidates in FIFO order with LinkedList.
 * - Constant access to candidates by urlId.
 * 
 * 
 * @param <E> generic type for the queue
 */
public class StumbleBuffer<E> {
	
	/** Debug tag */
	private static final String TAG = StumbleBuffer.class.getSimpleName();
	
	/** FIFO queue */
	private LinkedList<ModelUrl> queue = new LinkedList<ModelUrl>();
	
	/** Keeps another reference to the items in the queue, arranged for quick reference */
	private Map<String,ModelUrl> urlMap = new HashMap<String,ModelUrl>();
	
	/**
	 * Clears the buffer
	 */
	public void clear() {
		SuLog.debug(false, TAG, "clear()");
		queue.clear();
		urlMap.clear();
	}


	/**
	 * Returns true if the buffer contains an entry for the urlId.
	 */
	public boolean contains(UrlModel item) {
		SuLog.debug(false, TAG, "contains()");
		if (item != null) {
			// item in map (i.e. not null urlId)
			if (item.urlId != null) {
				return urlMap.containsKey(item.urlId); 
			}
		}
		return false;
	}
	
	/**
	 * Add item to back of queue.
	 */
	public void add(UrlModel item) {
		SuLog.debug(false, TAG, "add()");
		if (item == null)
			return;
		// Items with a null urlId are queued but not indexed in urlMap.
		ModelUrl modItem = new ModelUrl(item);
		queue.add(modItem);
		if (item.urlId != null) {
			urlMap.put(item.urlId, modItem);
		}
	}

	/**
	 * Removes first candidate.
	 */
	public UrlModel removeFirst() {
		SuLog.debug(false, TAG, "removeFirst()");
		// An empty queue returns null instead of throwing.
		if (queue.size() == 0) {
			return null;
		}
		ModelUrl modelUrl = queue.removeFirst();
		if (modelUrl != null) {
			UrlModel item = modelUrl.getItem();
			if (item != null && item.urlId != null) {
				urlMap.remove(item.urlId);
			}
			return item;
		}
		return null;
	}
	
	/**
	 * Return size of stumble buffer
	 */
	public int size() {
		// Counts map entries, not queue entries, so queued items with a null urlId are not counted
		// here. isEmpty checks the queue instead.
		return urlMap.size(); 
	}
	
	/**
	 * Gets item from position without removing it from the queue.
	 * 
	 * @param position
	 */
	public UrlModel getAt(int position) {
		SuLog.debug(false, TAG, String.format(Locale.getDefault(), "get() Position: %d", position));
		
		try {
			ModelUrl modelUrl = queue.get(position);
			if (modelUrl != null) {
				return modelUrl.getItem();
			} else {
				return null;
			}
		} catch (IndexOutOfBoundsException ioobe) {
			return null;
		}
	}

	/**
	 * to determine if we need to get next more stumble candidates
	 */
	public boolean isEmpty() {
		return queue.size() == 0;
	}
	
	/**
	 * Looks for stumbles that have aged and been invalidated.
	 * 
	 * @param ttl Time to live in milliseconds for stumble candidate.
	 * @param protectN protect the first N stumbles so that we don't invalidate them.
	 * @return number of invalidated stumbles
	 */
	public int ageOut(long ttl, int protectN) {
		SuLog.debug(false, TAG, String.format(Locale.getDefault(), "ageOut() TTL: %d, Protected: %d", ttl, protectN));

		// Both structures are rebuilt, and the new map is keyed by urlId.
		LinkedList<ModelUrl> newQueue = new LinkedList<ModelUrl>();
		Map<String,ModelUrl> newUrlMap = new HashMap<String,ModelUrl>();
		
		// First keep the protected stumbles
		int tttls = 0;
		// The first protectN items are kept whatever their age. The loop stops early when the
		// queue is shorter than that.
		for (int i = 0; i < protectN; i++) {
			try {
				if (i >= queue.size()) {
					break;
				}
				ModelUrl modItem = queue.removeFirst();
				if (modItem != null) {
					newQueue.add(modItem);
					if (modItem.getItem() != null && modItem.getItem().urlId != null) {
						newUrlMap.put(modItem.getItem().urlId, modItem);
					}
					tttls++;
				}
			} catch (NoSuchElementException e) {
				// ignore
				break;
			}
		}
		SuLog.debug(false, TAG, String.format(Locale.getDefault(), "ageOut() Protected stumbles added back into buffer: %d", tttls));
		
		// Now ditch the unwanted stumbles
		int invalidated = 0;
		for (ModelUrl item : queue)	{
			if (!newQueue.contains(item)) {
				// An item is kept while createdTime + ttl is still in the future. Created at 1000
				// with a ttl of 500, it survives until the clock reaches 1500.
				if (item.createdTime+ttl > System.currentTimeMillis()) {
					newQueue.add(item);
					if (item.getItem() != null && item.getItem().urlId != null) {
						newUrlMap.put(item.getItem().urlId, item);
					}
				} else {
					invalidated++;
				}
			}
		}
		queue = newQueue;
		urlMap = newUrlMap;
		SuLog.debug(false, TAG, String.format(Locale.getDefault(), "ageOut() Stumbles invalidated: %d", invalidated));
		// Protected items are never counted as invalidated.
		return invalidated;
	}
	
}
