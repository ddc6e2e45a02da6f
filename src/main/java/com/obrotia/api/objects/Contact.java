/*
 * Holds a contact's name, e-mail and id read from JSON; parseJson copies only keys that are
 * present, so absent ones keep their previous value or stay null.
 */
package com.obrotia.api.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a contact with a name, e-mail and id.
 */
public class Contact {
	public String name;
	public String id;
	public String email;
	
	public Contact(JSONObject json) throws JSONException {
		parseJson(json);
	}
	
	public void parseJson(JSONObject json) throws JSONException {
		if (json.has("name")) {
			name = json.getString("name");
		}
		if (json.has("email")) {
			email = json.getString("email");
		}
		if (json.has("id")) {
			id = json.getString("id");
		}
	}

}
