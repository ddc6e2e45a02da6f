package com.obrotia.api.objects.datamodel;

import com.obrotia.api.SUPrefs;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyFeed;
import com.obrotia.api.util.paging.PageCacheList;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestListsModel extends SuDataModelJson{

	public PageCacheList<SuList> lists = new PageCacheList<SuList>(true);
	
	private Hashtable<Integer, Long> fetchTimes;

	public SuggestListsModel(SuDataModelFactory factory) {
		super(factory);
	}
	
	@Override
	public boolean validate(HashMap<String, Object> params) {
		String method=(String) params.get("REQUEST_API_METHOD");
		
		if (method == null) return false;
		
		// Both tests must pass, so any other method is never answered from this model.
		if (!method.startsWith("suggest") || !method.endsWith("lists") ) return false;
		
		// only a list in state 2 can answer from cache
		if (lists.getState() != 2)
        {
            return false;
        }
		
		// first request, just return success
		Integer offset=(Integer) params.get("offset");
		// With no offset the request counts as the first page, and a list in state 2 is enough.
		if (offset == null) {
			return true;
		} 
		
		// The page has to load before its age is checked, because a failed load never reaches
		// isStale.
		if (!lists.loadPage(params))
        {
            return false;
        }
		 
		// if we have it and it has not expired return success
		return !isStale(offset);
	}

	@Override
	protected void parseJson(JSONObject jObj) throws ParseException, JSONException {
		super.parseJson(jObj);
		
		// remember when this page was fetched, only for successful responses
        if (success)
        {
        	// This key has to match the "offset" param that validate looks up. A response without
        	// "_offset" is stored under 0.
        	int offset=jObj.optInt("_offset",0);
            storeFetchTime(offset);
        }
 		
		parseNestedCollection(jObj, "lists", lists, EmptyFeed.INSTANCE, SuList.class);
		
	}
	
	private void storeFetchTime(Integer offset) {
		// The map is created on first store, and isStale treats a missing map as stale.
		if (fetchTimes == null) {
			fetchTimes = new Hashtable<Integer, Long>();
		}
		fetchTimes.put(offset, System.currentTimeMillis());
	}

	private boolean isStale(Integer offset) {
		if (fetchTimes == null) {
			return true;
		}
		Long fetchTime = fetchTimes.get(offset);
		if (fetchTime == null) {
			return true;
		}
		// The limit is 1000*60*60*24 = 86,400,000 ms. This fits in an int.
		if (System.currentTimeMillis()-fetchTime > 1000*60*60*24) { // 24 hours
			return true;
		}
		return false;
	}
	
	@Override
	public String getKey() {
		return "method";
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

}
