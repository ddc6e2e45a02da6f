/*
 * Reads the single suggestedNick string from a response. getString throws JSONException when the
 * key is missing, which leaves the previous value, the empty string before any successful parse.
 * Nothing is cached.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedNickModel extends SuDataModelJson {

	public String suggestedNick="";
	
	public SuggestedNickModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	public void parseJson(JSONObject jObj) throws ParseException,
			JSONException {
		super.parseJson(jObj);	
		this.suggestedNick = jObj.getString("suggestedNick"); 
	}
	
	@Override
	public String getKey() {	
		return null;
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {
		return false;	
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
	
}
