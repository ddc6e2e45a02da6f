package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper object for items stored in Lists.
 *
 */
public class SuListItem extends SuDataModelJson {

	/**
	 * The underlying URL object that represents the list item.
	 */
	public UrlModel details;
	/**
	 * The id (not urlID) of the item within the list
	 */
	public String id;

	/**
	 * @param factory The data model factory that created this instance of SuListItem
	 */
	public SuListItem(SuDataModelFactory factory) {
		super(factory);
		// Created up front so details is never null, even when no "url" is parsed.
		details = new UrlModel(factory);
	}

	@Override
	protected void parseJson(JSONObject json) throws ParseException, JSONException {
		super.parseJson(json);
		// Accepts the item either wrapped in an "item" object or bare.
		if (json.has("item")) {
			json = json.getJSONObject("item");
		}
		if (json.has("id")) {
			id = json.getString("id");
		}
		// details is filled from the same object as id, and only when it has a "url".
		if (json.has("url")) {
			details.parse(json);
		}
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
	 */
	@Override
	public String getKey() {
		// Keyed by the item's id within the list, not by its url id.
		return "id";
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
