/*
 * Extracts the string at token.key from a response. If either the token object or its key is
 * missing, parseJson throws JSONException and key keeps its earlier value, null before the first
 * successful parse.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenModel extends SuDataModelJson {
	
	public String key;
	
	public TokenModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	public void parseJson(JSONObject jObj) throws ParseException,
			JSONException {
		super.parseJson(jObj);	
		this.key = jObj.getJSONObject("token").getString("key");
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
