/*
 * Wraps a likes response as one paged list of url models. The list stays null, and validate stays
 * false, until a response containing "likes" is parsed. Each such response replaces the list with
 * a fresh one, while a response without the key returns early and keeps the previous list.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesModel extends SuDataModelJson {

	private final String likesKey = "likes";

	public PagedList<UrlModel> likes;

	public LikesModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {
		return (likes != null);
	}

	@Override
	protected void parseJson(JSONObject jObj) throws ParseException,
			JSONException {
		super.parseJson(jObj);
		if (!jObj.has(likesKey))
			return;
		likes = new PagedList<UrlModel>(true);
		parseNestedCollection(jObj, likesKey, likes, new UrlModel(factory),
				UrlModel.class);
	}

	@Override
	public String getKey() {
		return likesKey;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

}
