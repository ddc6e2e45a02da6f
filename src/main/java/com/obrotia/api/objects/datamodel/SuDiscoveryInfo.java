/*
 * Holds the metadata of one discovered URL. After the superclass parse, parseJson copies string
 * fields out of a nested "discovery" object, setting each one only when its key is present. A
 * later parse without some key therefore keeps the value from an earlier parse. onData can set
 * urlId from a raw value before any parse, and getKey names "urlid" as the key. The model is never
 * cached and validate always returns false.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuDiscoveryInfo extends SuDataModelJson {
	/**
	 * 	Fields missing from the parsed JSON stay null.
	 */
	public String categoryName, comments, description, language, thumbs, title, url, urlId;

	public SuDiscoveryInfo(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	protected void parseJson(JSONObject json) throws ParseException, JSONException {
		super.parseJson(json);
		// With no "discovery" object, none of the fields change.
		if (json.has("discovery")) {
        	JSONObject discoveryJson = json.getJSONObject("discovery");

			if (discoveryJson.has("category_name")) {
				categoryName = discoveryJson.getString("category_name");
			}
			if (discoveryJson.has("comments")) {
				comments = discoveryJson.getString("comments");
			}
			if (discoveryJson.has("description")) {
				description = discoveryJson.getString("description");
			}
			if (discoveryJson.has("language")) {
				language = discoveryJson.getString("language");
			}
			if (discoveryJson.has("thumbs")) {
				thumbs = discoveryJson.getString("thumbs");
			}
			if (discoveryJson.has("title")) {
				title = discoveryJson.getString("title");
			}
			if (discoveryJson.has("url")) {
				url = discoveryJson.getString("url");
			}
			// The JSON key is the lower-case "urlid", which is the same name getKey returns.
			if (discoveryJson.has("urlid")) {
				urlId = discoveryJson.getString("urlid");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModelJson#onData(java.lang.Object)
	 */
	@Override
	public void onData(Object object) {
		// String.valueOf turns a null argument into the text "null", so urlId is never left null
		// by this call.
		urlId = String.valueOf(object);
	}
	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
	 */
	@Override
	public String getKey() {
		return "urlid";
	}
	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#validate(java.util.HashMap)
	 */
	@Override
	public boolean validate(HashMap<String, Object> params) {
		// No requirements
		return false;
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#isCacheable()
	 */
	@Override
	public boolean isCacheable() {
		return false;
	}
}
