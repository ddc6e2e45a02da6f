/*
 * Hands out process-wide notification ids from a counter whose first result is 3, and gives each
 * string key the same id on every later call.
 */
package com.obrotia.android.app.notification;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationId {

	private static final AtomicInteger counter = new AtomicInteger(2);

	private static HashMap<String, Integer> idsByKey = new HashMap<String, Integer>();

	public static int nextId() {
		return counter.incrementAndGet();
	}

	public static int getIdFor(final String key) {
		if (idsByKey.containsKey(key)) {
			return idsByKey.get(key).intValue();
		} else {
			final int newId = nextId();
			idsByKey.put(key, newId);
			return newId;
		}

	}

}
