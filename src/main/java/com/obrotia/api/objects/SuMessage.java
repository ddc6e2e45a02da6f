/*
 * Reads a message's body and poster from JSON. body is required, and when a user object is present
 * its userid and username are required too; each missing one throws JSONException.
 */
package com.obrotia.api.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a obrotia message response.
 */
public class SuMessage {
	public String body;
	public int userId;
	public String userName;
	public com.obrotia.api.objects.datamodel.SuUser user;
	
	public SuMessage() { }
	
	public SuMessage(JSONObject json) throws JSONException {
		parseJson(json);
	}
	
	public void parseJson(JSONObject json) throws JSONException {
		body = json.getString("body");
		if (json.has("user")) {
			JSONObject userObj = json.getJSONObject("user");
				userId = userObj.getInt("userid");
				userName = userObj.getString("username");
		}
	}
}
