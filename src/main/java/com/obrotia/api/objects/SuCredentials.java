/*
 * Holds an authentication scheme and key; optString gives an empty string for a missing key
 * instead of throwing.
 */
package com.obrotia.api.objects;

import org.json.JSONObject;

/**
 * Represents the credentials used to authenticate.
 */
public class SuCredentials {
	public String scheme;
	public String key;
	
	public SuCredentials() { }
	
	public SuCredentials(JSONObject json) {
		parseJson(json);
	}
	
	public void parseJson(JSONObject json) {
		scheme = json.optString("scheme");
		key = json.optString("key");
	}
}
