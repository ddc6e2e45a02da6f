/*
 * Records named timestamps in two forms: a list of TimerEvent objects returned live by getEvents,
 * and a JSON array whose text toString returns, with each timestamp stored as a string.
 */
package com.obrotia.api.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Timers {
	private final JSONArray eventJson = new JSONArray();
	private final List<TimerEvent> events = new ArrayList<TimerEvent>();

	public void recordAt(final String eventName) {
		recordAt(eventName, System.currentTimeMillis());
	}

	/**
	 * The list entry is added before the JSON one, and JSON failures are swallowed, so the list
	 * may hold an event the JSON lacks.
	 */
	public void recordAt(final String eventName, long timestamp) {
		events.add(new TimerEvent(eventName, timestamp));
		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("timestamp", String.valueOf(timestamp));
			jsonObject.put("event", eventName);
			eventJson.put(jsonObject);
		} catch (Exception e) {
			//ignore
		}
	}
	
	public List<TimerEvent> getEvents() {
		return events;
	}

	@Override
	public String toString() {
		return eventJson.toString();
	}

	public class TimerEvent {
		public String eventName;
		public long timestamp;
		public TimerEvent(final String eventName, final long timestamp) {
			this.eventName = eventName;
			this.timestamp = timestamp;
		}
	}
}
