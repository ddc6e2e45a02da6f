package com.obrotia.android.app.util.stumble;

import android.util.Log;
import android.util.SparseArray;

import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SparseArray-based memory cache for stumbles
 * - Fast access to stumbles by position with SparseArray
 * - Constant access to stumbles by urlId
 */
public class StumbleArray<E> {

	private static final String TAG = StumbleArray.class.getSimpleName();

	// Stumble cache
	private SparseArray<UrlModel> stumbles = new SparseArray<UrlModel>();
	/**
	 * Secondary index by urlId. Items with a null urlId are kept only in the sparse array.
	 */
	private Map<String,UrlModel> stumblesByUrl = new HashMap<String,UrlModel>();
	
	/**
	 * Removes the mapping from the specified key, if there was any.
	 * @param position position
	 */
	public void removeAt(int position) {
		
		// Removes the item from both structures. Later positions are not shifted, so a gap is
		// left.
		UrlModel item = stumbles.get(position);
		if (item != null) {
			// item in map (i.e. not null urlId)
			if (item.urlId != null) {
				Log.d(TAG, "removeStumbleAtPosition[" + position + "] :" + item.urlId);
				stumblesByUrl.remove(item.urlId);
			}
		}
		stumbles.remove(position);
	}
	
	/**
	 * Returns true if the stumble map contains an entry for the urlId.
	 */
	public boolean contains(UrlModel item) {
		if (item != null) {
			// item in map (i.e. not null urlId)
			if (item.urlId != null) {
				return stumblesByUrl.containsKey(item.urlId); 
			}
		}
		return false;
	}
	
	/**
	 * Inserts an item at position.
	 * 
	 * @param position placement
	 * @param item	to insert
	 */
	public void insertAt(int position, UrlModel item) {
		// Negative positions and null items are ignored.
		if (position < 0 || item == null)
			return;
		
		// If there is already an item at that position, the items from that position on
		// need to shift up 1. So we create a new SparseArray and copy the stumble array back in;
		// when we reach our position, we put the item in the array and move the counter + 1
		if (stumbles.get(position) != null) {
			SparseArray<UrlModel> newStumbles = new SparseArray<UrlModel>();
			// Put the stumbles back in until we hit the insertion position
			SparseArray<UrlModel> oldStumbles = stumbles.clone();
			int newPosition = 0;
			// Keys are read as 0..size()-1, which assumes the existing keys run from 0 without gaps.
			// For example, keys 0,1,2 with an insert at 1 give the new item at 1 and the old items
			// 1,2 at keys 2,3.
			for (int i = 0; i < oldStumbles.size(); i++) {
				if (i == position) {
					newStumbles.put(newPosition++, item);
					newStumbles.put(newPosition, oldStumbles.get(i));
				} else {
					newStumbles.put(newPosition, oldStumbles.get(i));
				}
				newPosition++;
			}
			stumbles = newStumbles;
		} else {
			stumbles.put(position, item);
		}
		// Index the item by urlId
		if (item.urlId != null) {
			// A repeated urlId replaces the earlier map entry, while both items stay in the array.
			stumblesByUrl.put(item.urlId, item);
		}
	}
	
	/**
	 * Gets the Stumble at given position
	 * 
	 * @param position
	 * @return UrlModel for the position
	 */
	public UrlModel getAt(int position) {
		// Returns null for an empty position.
		return stumbles.get(position);
	}
	
	/**
	 * Returns all Stumble candidates
	 * 
	 * @return List of UrlModels
	 */
	public List<UrlModel> getAll() {
		// Return a copy
		return toList(stumbles);
	}
	
	/**
	 * Generic helper method to convert a SparseArray into a List
	 */
	public static <C> List<C> toList(SparseArray<C> map) {
		// A null array gives null. Values come out in ascending key order.
		if (map == null) 
			return null;
		List<C> list = new ArrayList<C>(map.size());
		for (int i = 0; i < map.size(); i++) {
			C c = map.valueAt(i);
			list.add(c);
		}
		return list;
	}

}
