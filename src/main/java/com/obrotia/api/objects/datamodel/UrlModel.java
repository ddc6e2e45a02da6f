/*
 * Represents one shared url: its core fields and pictures, the users attached to it, the viewer's
 * rating and block state, and paged comments, likers and interests. parseJson accepts url fields
 * either nested under a "url" object or flat at the top level, then reads the message and counters
 * and passes the response on to an owned GuessesModel. validate decides from the API method name
 * in the request params whether the held state already answers that request. onError marks the
 * comment or liker list as failed, or fills the failed page with placeholders.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.SuMessage;
import com.obrotia.api.objects.Timers;
import com.obrotia.api.objects.datamodel.empty.EmptyCategory;
import com.obrotia.api.objects.datamodel.empty.EmptyList;
import com.obrotia.api.objects.datamodel.empty.EmptyModel;
import com.obrotia.api.objects.datamodel.empty.EmptyPage;
import com.obrotia.api.objects.datamodel.empty.EmptyResult;
import com.obrotia.api.objects.datamodel.empty.EmptyTag;
import com.obrotia.api.util.paging.PagedList;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlModel extends SuDataModelJson {
	public String url;
	public String urlId;
	public String trackingCode;
	
	public int views;
	
	public String title;
	public String pictureSmall;
	public String pictureMed;
	public String pictureNarrow;
	public String pictureWide;

	public SuUser discoverer;
	public int discovererId;
	public SuUser friend;
	public SuUser channel;

	public int ratingType;
	public int ratingSubtype;

	public boolean blocked;
	public ArrayList<String> tags;
	
	public Timers timers = new Timers();
	
	public long sinceTime = 0;
	public long untilTime = 0;
	
	public PagedList<SuComment> comments = new PagedList<SuComment>(false);
	public int likeCount = 0;
	public PagedList<SuUser> likers = new PagedList<SuUser>(false);
	public int likesCount = 0;
	
	public PagedList<SuTopic> interests = new PagedList<SuTopic>(false);
	public SuMessage message = null;
	
	public int sharesPending = -1;
	public int bufferThreshold = -1;
	
	public boolean notificationBar = false;
	
	public boolean sponsored = false;
	public boolean guessOnly = false;
	
	public boolean pendingFlag = false;
	
	public PagedList<SuInterest> dna = new PagedList<SuInterest>(false);
	
	public GuessesModel guessSet;
	
	public int listPosition = 0;
	
	/**
	 * Each url owns its own GuessesModel built from the same factory, so guessSet is non-null from
	 * construction on.
	 */
	public UrlModel(SuDataModelFactory factory) {
		super(factory);
		guessSet=new GuessesModel(factory);
	}

	/**
	 * Compares two urls by their url id.
	 */
	public boolean isSameUrl(UrlModel another) {
		// Both ids must be present, so two urls whose ids are both null compare as different.
		if (another == null) return false;
		if (another.urlId == null || this.urlId == null) return false;
		return another.urlId.equals(this.urlId);
	}

	public String getHost() {
		try {
			// Returns only the host part of url; a string that URL cannot parse yields an empty
			// string instead of an exception.
			URL urlObj = new URL(this.url);
			return urlObj.getHost();

		} catch (MalformedURLException e) {
			// not a valid url, fall back to an empty host
		}
		return "";
	}

	public String getFirstInterestName() {

		if (interests==null || interests.getSize()==0) {
			return "";
		}
		return interests.get(0).name; 
	}
	
	@Override
	public void parseJson(JSONObject jObj) throws ParseException,
			JSONException {
		super.parseJson(jObj);
		
		if (jObj.has("dna")) {
			parseNestedCollection(jObj, "dna", dna, EmptyResult.INSTANCE, SuInterest.class);
		}
		
		// Url fields arrive either wrapped in a "url" object or flat on the response; only the
		// wrapped form also reads interests from inside that object.
		JSONObject jObjUrl=jObj.optJSONObject("url");
		if (jObjUrl != null) {
			parseUrlFields(jObjUrl);
			parseTags(jObjUrl);
			parseNestedCollection(jObjUrl, "interests", interests, EmptyList.INSTANCE, SuTopic.class);
		} else {
			parseUrlFields(jObj);
			parseTags(jObj);
		}
		
		if (jObj.has("message")) {
			message= new SuMessage(jObj.getJSONObject("message"));
		}
		
		// These counters stay -1 unless the response sends them; GuessesModel reads the same keys
		// into its own fields.
		if (jObj.has("shares_pending")) {
			sharesPending = jObj.getInt("shares_pending");
		}
		
		if (jObj.has("buffer_threshold")) {
			bufferThreshold = jObj.getInt("buffer_threshold");
		}

		parseNestedCollection(jObj, "interests", interests, EmptyList.INSTANCE, SuTopic.class);
		parseNestedCollection(jObj, "comments", comments, EmptyModel.INSTANCE, SuComment.class);
		parseNestedCollection(jObj, "likers", likers, EmptyTag.INSTANCE, SuUser.class);
		
		// guessSet receives the whole response object rather than the url sub-object.
		guessSet.parse(jObj);
	}
	
	public void parseUrlFields(JSONObject jObjUrl) throws ParseException, JSONException {
		
		if (jObjUrl.has("url")) {
			url = jObjUrl.getString("url");
		}

		if (jObjUrl.has("urlid")) {
			urlId = jObjUrl.getString("urlid");
		}

		// isNull is true both for a missing key and for JSON null, so in either case trackingCode,
		// and below it discovererId, keep their earlier values.
		if (!jObjUrl.isNull("tracking_code")) {
			trackingCode = jObjUrl.getString("tracking_code");
		}

		if (!jObjUrl.isNull("discoverer_id")) {
			discovererId = jObjUrl.getInt("discoverer_id");
		}

		if (jObjUrl.has("views")) {
			views = jObjUrl.getInt("views");
		}
		
		if (jObjUrl.has("likes")){
			likesCount = jObjUrl.getInt("likes");
		}

		if (jObjUrl.has("title")) {
			title = jObjUrl.getString("title");
		}

		if (jObjUrl.has("picture_small")) {
			pictureSmall = jObjUrl.getString("picture_small");
		}

		if (jObjUrl.has("picture_med")) {
			pictureMed = jObjUrl.getString("picture_med");
		}

		if (jObjUrl.has("picture_narrow")) {
			pictureNarrow = jObjUrl.getString("picture_narrow");
		}
		if (jObjUrl.has("picture_wide")) {
			pictureWide = jObjUrl.getString("picture_wide");
		}
		
		if (jObjUrl.has("guess_only")) {
			guessOnly = jObjUrl.getBoolean("guess_only");
		}

		// Each attached user comes from the factory by its userid and is then filled from its
		// JSON; a user object without userid makes getString throw JSONException.
		JSONObject jObjTemp = jObjUrl.optJSONObject("discoverer");
		if (jObjTemp != null) {
			discoverer = factory.getOrCreate(SuUser.class,
					jObjTemp.getString("userid"));
			discoverer.parse(jObjTemp);
		}
		
		jObjTemp = jObjUrl.optJSONObject("friend");
		if (jObjTemp != null) {
			friend = factory.getOrCreate(SuUser.class, 
					jObjTemp.getString("userid"));
			friend.parse(jObjTemp);
		}
		
		jObjTemp = jObjUrl.optJSONObject("channel");
		if (jObjTemp != null) {
			channel = factory.getOrCreate(SuUser.class,
					jObjTemp.getString("userid"));
			channel.parse(jObjTemp);
		}
		
		if (jObjUrl.has("sponsored")) {
			sponsored = jObjUrl.getBoolean("sponsored");
		}

		if (jObjUrl.has("list_position")) {
			listPosition = jObjUrl.getInt("list_position");
		}
		
		if (jObjUrl.has("notification_bar")) {
			notificationBar = jObjUrl.getBoolean("notification_bar");
		}

		// The rating is read only when userRating is an object, and both type and subtype must
		// then be present or getInt throws.
		jObjTemp = jObjUrl.optJSONObject("userRating");
		if (jObjTemp != null) {
			ratingType = jObjTemp.getInt("type");
			ratingSubtype = jObjTemp.getInt("subtype");
		}

		// Any nonzero is_blocked counts as blocked: 2 sets blocked to true, 0 sets it to false.
		if (jObjUrl.has("is_blocked")) {
			if (jObjUrl.getInt("is_blocked") == 0)
				blocked = false;
			else
				blocked = true;
		}
	}

	void parseTags(JSONObject jObjUrl) throws JSONException {

		// tags is replaced only when the key holds an array; a missing key or a non-array value
		// keeps any earlier list.
		if (jObjUrl.has("tags")) {
			JSONArray arra = jObjUrl.optJSONArray("tags");
			if (arra != null) {
				tags = new ArrayList<String>();
				for (int i = 0; i < arra.length(); i++) {
					tags.add(arra.getString(i));
				}
			}
		}
	}

	@Override
	public void onData(Object attachment) {
		// String.valueOf turns a null attachment into the text "null" rather than leaving urlId
		// null.
		urlId= String.valueOf(attachment);
	}

	@Override
	public void onError(HashMap<String, Object> params, SuException e) {
		String method = (String) params.get("REQUEST_API_METHOD");

		if (method.startsWith("comment/url") && ((Integer) params.get("_type")).intValue() == 1) {
			if (comments.getState() == 0) {
				// nothing loaded yet: flag the list as failed
				comments.setState((short) 1);
			} else if (comments.getState() == 2) {
				// list already loaded: fill the requested page with placeholders
				int offset = ((Integer) params.get("offset")).intValue();
				int limit = ((Integer) params.get("limit")).intValue();
				// The placeholders cover exactly the failed page: offset 20 with limit 10 fills
				// positions 20 through 29.
				for (int i = 0; i < limit; i++) {
					comments.set(offset + i, EmptyPage.INSTANCE);
				}
			}
		} else if (method.startsWith("url") && method.contains("likers")) {
			if (likers.getState() == 0) {
				likers.setState((short) 1);
			} else if (likers.getState() == 2) {
				int offset = ((Integer) params.get("offset")).intValue();
				int limit = ((Integer) params.get("limit")).intValue();
				for (int i = 0; i < limit; i++) {
					likers.set(offset + i, EmptyCategory.INSTANCE);
				}
			}
		}
	}

	@Override
	public boolean validate(HashMap<String, Object> params) {

		String method = (String) params.get("REQUEST_API_METHOD");

		// This check runs first: any method containing rating with _type 3 is answered only when
		// ratingType is 0, before the discovery rating branch can see it.
		if (method.contains("rating") && ((Integer) params.get("_type")).intValue() == 3) {
			if (ratingType == 0) {
				return true;
			} else {
				return false;
			}
		}

		if (method.startsWith("discovery") && method.endsWith("rating")) {
			// type must be present in params, because unboxing a missing value throws
			// NullPointerException; a type other than 1 or -1 drops out of the whole chain and
			// returns false.
			int type = (Integer) params.get("type");
			if (type == 1) {
				if (ratingType == 1) {
					return true;
				} else {
					return false;
				}
			} else if (type == -1) {
				// When a subtype is given, both rating type -1 and an equal subtype are needed, so
				// ratingSubtype 4 answers subtype 4 but not 5; without a subtype, any -1 rating
				// matches.
				if (params.containsKey("subtype")) {
					int subtype = (Integer) params.get("subtype");
					if (ratingType == -1 && ratingSubtype == subtype) {
						return true;
					} else {
						return false;
					}
				}
				if (ratingType == -1) {
					return true;
				} else {
					return false;
				}
			}
		} else if ("url".equals(method)) {
			// A plain url request is answered only when the held object looks complete: an id, a
			// medium picture, at least one attached user and a positive view count.
			if (this.urlId == null || this.urlId.length() <= 0) {
				return false;
			}

			if (this.pictureMed == null || this.pictureMed.length() <= 0) {
				return false;
			}

			if (discoverer == null && friend == null && channel == null) {
				return false;
			}

			if (views <= 0) {
				return false;
			}
			return true;

		} else if (method.startsWith("url") && method.endsWith("likers")) {
			// only a list in state 2 can answer from cache
			if (likers.getState() != 2) {
				return false;
			}
			// A loaded likers list answers the request when it is empty or already holds an entry
			// at the requested offset.
			int offset = ((Integer) params.get("offset")).intValue();
			return likers.getSize() == 0 || likers.get(offset) != null;
		} else if (method.startsWith("comment/url") && ((Integer) params.get("_type")).intValue() == 1) {

			if (comments.getState() != 2) {
				return false;
			}
			int offset = ((Integer) params.get("offset")).intValue();
			return comments.getSize() == 0 || comments.get(offset) != null;

		} else if (method.startsWith("domain") && method.endsWith("unblock")) {
			// The unblock test must stay ahead of the block test, because every method ending in
			// unblock also ends in block; unblock is satisfied while not blocked.
			return !blocked;
		} else if (method.startsWith("domain") && method.endsWith("block")) {
			return blocked;
		} else if (urlId != null && urlId.length() > 0) {
			// Any other method is answered once a non-empty urlId is known.
			return true;
		}
		return false;
	}

	@Override
	public boolean isOffline() {
		return true;
	}

	@Override
	public String getKey() {
		return "urlid";
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

}
