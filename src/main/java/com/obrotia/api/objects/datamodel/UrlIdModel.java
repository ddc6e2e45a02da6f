/*
 * Reads the urlid string from a response. optString gives an empty string instead of null for a
 * missing key, so validate returns true after any parse and false only before the first one.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlIdModel extends SuDataModelJson {
	public String urlId;
	
	
	public UrlIdModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	public void parseJson(JSONObject jObj) throws ParseException, JSONException {
		super.parseJson(jObj);	
		this.urlId = jObj.optString("urlid"); 
	}
	
	@Override
	public boolean validate(HashMap<String, Object> params) {
		return urlId !=null;
	}
	
	@Override
	public String getKey() {
		return null;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
	
}
