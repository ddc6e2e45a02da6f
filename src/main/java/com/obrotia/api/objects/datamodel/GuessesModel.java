/*
 * Holds a batch of guessed urls along with batch-level settings read from the same response. After
 * parsing, it copies the shares-pending count and the since/until timeframe onto every parsed url,
 * so each UrlModel carries them itself. Nothing is cached or validated from cache.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyTopic;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessesModel extends SuDataModelJson {

	PagedList<UrlModel> guesses = new PagedList<UrlModel>(true);
	public long expiresAt = 0;
	/**
	 * -1 means the key was not sent; it stays -1 when shares_pending is absent, and that -1 is
	 * what each guess receives.
	 */
	public int sharesPending = -1;
	public int bufferThreshold = -1;
	public long sinceTime = 0;
	public long untilTime = 0;
	
	public GuessesModel(SuDataModelFactory factory) {
		super(factory);
	}

	@Override
	protected void parseJson(JSONObject jObj) throws ParseException, JSONException {
		
		// lifetime is in seconds and becomes an absolute millisecond time: a lifetime of 300
		// parsed at time now gives now + 300000.
		if (jObj.has("lifetime")) {
			expiresAt = System.currentTimeMillis()+jObj.getLong("lifetime")*1000;
		}
		
		if (jObj.has("shares_pending")) {
			sharesPending = jObj.getInt("shares_pending");
		}
		
		if (jObj.has("buffer_threshold")) {
			bufferThreshold = jObj.getInt("buffer_threshold");
		}
		
		parseNestedCollection(jObj,"guesses",guesses,EmptyTopic.INSTANCE,UrlModel.class);	
		
		// sinceTime and untilTime are not read from the response, so each guess gets whatever
		// these fields hold at parse time, which is 0 by default.
		int gc = guesses.getSize();
		// assigning the shares pending count to each url and also the timeframe
		for (int i=0; i<gc; i++) {
			guesses.get(i).sinceTime = sinceTime;
			guesses.get(i).untilTime = untilTime;
			guesses.get(i).sharesPending = sharesPending;
		}
		
	}
	
	public UrlModel getGuess(int i) {
		return guesses.get(i);
	}
	
	public int getGuessCount() {
		return guesses.getSize();
	}
	
	public List<UrlModel> getGuesses() {
		return guesses.toList();	
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public String getKey() {
		return "guesses";
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {
		return false;
	}
	
}
