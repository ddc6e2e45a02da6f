/*
 * Reads a feed response into ten paged lists: five of url models (urls, items, recommended,
 * activity, trending) and five of user lists (recommended, popular, recent, created, followed).
 * parseJson runs the shared base parsing first and then fills each list from its own key.
 * Instances never answer from cache, because isCacheable and validate both return false and getKey
 * returns null.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyFeed;
import com.obrotia.api.objects.datamodel.empty.EmptyTopic;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel extends SuDataModelJson {

	/**
	 * All ten lists are created along with the object and are never reassigned, so references that
	 * callers hold stay valid across repeated parses.
	 */
	public PagedList<UrlModel> urls = new PagedList<UrlModel>(false);
	public PagedList<UrlModel> items = new PagedList<UrlModel>(false);
	
	public PagedList<UrlModel> recommended = new PagedList<UrlModel>(false);
	public PagedList<UrlModel> activity = new PagedList<UrlModel>(false);
	public PagedList<UrlModel> trending = new PagedList<UrlModel>(false);

	public PagedList<SuList> recommendedLists = new PagedList<SuList>(false);
	public PagedList<SuList> popularLists = new PagedList<SuList>(false);
	public PagedList<SuList> recentLists = new PagedList<SuList>(false);
	public PagedList<SuList> createdLists = new PagedList<SuList>(false);
	public PagedList<SuList> followedLists = new PagedList<SuList>(false);

	public FeedModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	protected void parseJson(JSONObject jObj) throws ParseException, JSONException {
		super.parseJson(jObj);

		parseNestedCollection(jObj, "urls", urls, EmptyTopic.INSTANCE, UrlModel.class);
		parseNestedCollection(jObj, "items", items, EmptyTopic.INSTANCE, UrlModel.class);
		
		parseNestedCollection(jObj, "recommended", recommended, EmptyTopic.INSTANCE, UrlModel.class);	
		parseNestedCollection(jObj, "activity", activity, EmptyTopic.INSTANCE, UrlModel.class);	
		parseNestedCollection(jObj, "trending", trending, EmptyTopic.INSTANCE, UrlModel.class);	
		
		// The JSON keys for user lists are all lowercase (recommendedlists) while the fields are
		// camelCase, so adding a list means spelling out both names here.
		parseNestedCollection(jObj, "recommendedlists", recommendedLists, EmptyFeed.INSTANCE, SuList.class);
		parseNestedCollection(jObj, "popularlists", popularLists, EmptyFeed.INSTANCE, SuList.class);
		parseNestedCollection(jObj, "recentlists", recentLists, EmptyFeed.INSTANCE, SuList.class);
		parseNestedCollection(jObj, "createdlists", createdLists, EmptyFeed.INSTANCE, SuList.class);
		parseNestedCollection(jObj, "followedlists", followedLists, EmptyFeed.INSTANCE, SuList.class);
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {	
		return false;
	}

}
