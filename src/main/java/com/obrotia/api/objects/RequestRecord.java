/*
 * Carries one request's state: its model, the model's url as modelId, the creation time in
 * milliseconds, timing events, retry and outcome flags, and a free attribute map.
 */
package com.obrotia.api.objects;

import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.HashMap;

/**
 * Tracks a request for a {@link UrlModel}, identified by the model's url.
 */
public class RequestRecord {  	  

	public final long createdAt;
	public transient Timers timers = new Timers();
	public String modelId = null;
	public boolean enabled = false;
	public UrlModel model = null;
	public int retryCount = 0;
	public String errorMessage = null;
	public boolean cancelled = false;
	public boolean completed = false;
	public boolean cacheable = true;

	public final HashMap<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * model must not be null, since its url is read here.
	 */
	public RequestRecord(UrlModel model) {
		this.createdAt = System.currentTimeMillis();
		this.model = model;
		this.modelId = model.url;
	}
}
