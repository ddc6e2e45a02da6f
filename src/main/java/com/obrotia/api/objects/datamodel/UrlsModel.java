/*
 * Wraps a response's urls array as a paged list of url models. urls stays null, and validate stays
 * false, until a response with that key arrives. Each such response builds a new list, and a
 * response without the key keeps the last list.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlsModel extends SuDataModelJson {
	
	private final String urlsKey = "urls";
	
	public PagedList<UrlModel> urls;
	
	public UrlsModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {
		return (urls != null);
	}
	
	@Override
	protected void parseJson(JSONObject jObj) throws ParseException,
			JSONException {
		super.parseJson(jObj);
		if (!jObj.has(urlsKey)) return;
		urls = new PagedList<UrlModel>(true);
		parseNestedCollection(jObj, urlsKey, urls, new UrlModel(factory), UrlModel.class);
	}
	
	@Override
	public String getKey() {
		return urlsKey;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

}
