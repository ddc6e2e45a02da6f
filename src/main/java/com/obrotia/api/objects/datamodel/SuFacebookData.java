package com.obrotia.api.objects.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains basic information about the Facebook account
 */
public class SuFacebookData {
	public String id = ""; //Facebook ID
	public String email = "";
	public long expiresAt = 0;
	public String accessToken = "";

	/**
	 * "id" is required and throws if missing. expiresAt and accessToken are never read from json.
	 */
	public void parseJson(final JSONObject json) throws JSONException {
		id = json.getString("id");
		if (json.has("email")) {
			email = json.getString("email");
		}
	}
}
