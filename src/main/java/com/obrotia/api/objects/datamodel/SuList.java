/*
 * Models a user list: its id, counts, names, thumbnails, visibility, owner, and three paged
 * collections of interests, followers and items. parseJson fills these from a response, reading
 * from a "list" object when one is present. validate and onError read the request's
 * "REQUEST_API_METHOD", "offset" and "limit" params to pick a collection: a method that starts
 * with "list" and ends with "followers" acts on followers, and one ending with "items" acts on
 * items. Lists compare equal by id, and the model is both cacheable and offline.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyComment;
import com.obrotia.api.objects.datamodel.empty.EmptyResult;
import com.obrotia.api.objects.datamodel.empty.EmptyTag;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuList extends SuDataModelJson {

	public static enum SuListVisibility {
		SuListVisibilityPublic,
		SuListVisibilityPrivate
	}

	/**
	 * Id of the list.
	 */
	public String id;
	/**
	 * Number of items in the list.
	 */
	public int itemCount;
	/**
	 * Number of stumbles of the list.
	 */
	public int stumbleCount;
	/**
	 * List of SuInterests
	 */
	public PagedList<SuInterest> interests = new PagedList<>(false);
	/**
	 * Users who follow this list.
	 * Contains SuUser
	 */
	public PagedList<SuUser> followers = new PagedList<>(false);
	/**
	 * The number of followers
	 */
    public int followerCount;
    /**
     * Visibility of the list.
     */
	public SuListVisibility visibility;
	/**
	 * Whether the current user follows this list.
	 */
	public boolean following;
	/**
	 * List item Objects.
	 * Contains SuListItem
	 */
	public PagedList<SuListItem> items = new PagedList<>(true);
	/**
	 * User object of the current owner of this list.
	 */
	public SuUser owner;
	/**
	 * Name of the list, used as a human readable identifier.
	 */
	public String name;
	/**
	 * Description of the list.
	 */
	public String description;

    /**
     * The thumbnail URL related to this list.
     */
    public String thumbnail;
    /**
     * The smaller size thumbnail URL related to this list.
     */
    public String thumbnailSmall;
    /**
     * The URLID used as the list's thumbnail.
     */
    public String thumbnailUrlId;

	/**
	 * @param factory The data model factory that created this instance of SuList
	 */
	public SuList(SuDataModelFactory factory) {
		super(factory);
	}


	@Override
	public boolean validate(HashMap<String, Object> params) {
		// With no method there is nothing to match a collection against, so validation fails.
		final String method = (String)params.get("REQUEST_API_METHOD");
		if (method == null) {
			return false;
		} else if (method.startsWith("list") && method.endsWith("followers")) {
			// Only state 2 passes; any other followers state makes validate return false.
			if (followers.getState() != 2) {
				return false;
			}

			final Integer offset = (Integer)params.get("offset");
			// When a request has no offset, a followers list in state 2 is enough.
			if (offset == null) {
				return true;
			}

			// An empty list passes, and so does a filled slot at the offset. For example, offset
			// 20 passes only if followers.get(20) is not null.
			if (followers.getSize() == 0 || followers.get(offset) != null) {
				return true;
			}

			return false;
		} else if (method.startsWith("list") && method.endsWith("items")) {
			// Same checks as the followers branch, applied to items.
			if (items.getState() != 2) {
				return false;
			}

			final Integer offset = (Integer)params.get("offset");
			if (offset == null) {
				return true;
			}

			if (items.getSize() == 0 || items.get(offset) != null) {
				return true;
			}

			return false;
		}

		return false;
	}

	@Override
	public void onError(HashMap<String, Object> params, SuException error) {
		final String method = (String)params.get("REQUEST_API_METHOD");
		if (method.startsWith("list") && method.endsWith("followers")) {
			// A first failure moves state 0 to 1. When the list is in state 2, the failed page is
			// overwritten with placeholders instead.
			if (followers.getState() == 0) {
				followers.setState((short) 1);
			} else if (followers.getState() == 2) {
				// fill the failed page with placeholders
				final int offset = (Integer)params.get("offset");
				final int limit = (Integer)params.get("limit");
				final int c = followers.getSize();
				// Worked example: offset 20, limit 10 and size 25 fill slots 20 to 24, then the
				// loop breaks at 25, so the list never grows past its size.
				for (int i=0; i < limit; i++) {
					final int loc=offset+i;
					if (loc >= c) {
						break;
					}
					// EmptyTag is the placeholder parseJson passes for followers, and EmptyComment
					// the one it passes for items.
					followers.set(loc, EmptyTag.INSTANCE);
				}
			}
		}
		if (method.startsWith("list") && method.endsWith("items")) {
			if (items.getState() == 0) {
				items.setState((short) 1);
			} else if (items.getState() == 2) {
				// fill the failed page with placeholders
				final int offset = (Integer)params.get("offset");
				final int limit = (Integer)params.get("limit");
				final int c = items.getSize();
				for (int i=0; i<limit; i++) {
					final int loc=offset+i;
					if (loc >= c) {
						break;
					}
					items.set(loc, EmptyComment.INSTANCE);
				}
			}
		}
	}

	@Override
	protected void parseJson(JSONObject json) throws ParseException, JSONException {
		super.parseJson(json);
		// Fields may sit inside a "list" object; otherwise they are read from the top level.
		if (json.optJSONObject("list")!=null) {
			json = json.getJSONObject("list");
		}

		// optString returns "" for a missing key, so each string field is set only when its value
		// is non-empty and otherwise keeps what it held.
		if(json.optString("id") != null && json.optString("id").length() > 0) {
			id = json.getString("id");
		}
		// optInt returns 0 when the key is absent, so a count of 0 also leaves the old value. For
		// example, a stored itemCount of 5 stays 5 when the response says 0.
		if (json.optInt("itemCount") != 0) {
			itemCount = json.getInt("itemCount");
		}
		if (json.optInt("stumbleCount") != 0) {
			stumbleCount = json.getInt("stumbleCount");
		}
		if (json.optInt("followerCount") != 0) {
			followerCount = json.getInt("followerCount");
		}
		if (json.optString("name") != null && json.optString("name").length() > 0) {
			name = json.optString("name");
		}
		if (json.optString("description") != null && json.optString("description").length() > 0) {
			description = json.optString("description");
		}

		if (json.optString("thumbnail") != null && json.optString("thumbnail").length() > 0) {
			thumbnail = json.optString("thumbnail");
		}

		if (json.optString("thumbnail_small") != null && json.optString("thumbnail_small").length() > 0) {
			thumbnailSmall = json.optString("thumbnail_small");
		}

		if (json.optString("thumbnail_urlid") != null && json.optString("thumbnail_urlid").length() > 0) {
			thumbnailUrlId = json.optString("thumbnail_urlid");
		}

		if (json.optString("visibility")!=null && json.optString("visibility").length() > 0) {
			// Any non-empty value other than "public" maps to private.
			visibility = ("public".equals(json.optString("visibility")))
							? SuListVisibility.SuListVisibilityPublic
								: SuListVisibility.SuListVisibilityPrivate;
		}
        // This only ever sets following to true; a later parse with false or no key leaves it
        // unchanged.
        if (json.optBoolean("isFollowing")) {
			following = true;
		}
        if (json.optJSONObject("dna") != null) {
        	parseNestedCollection(json, "dna", interests, EmptyResult.INSTANCE, SuInterest.class);
        }
        JSONObject userObject =  json.optJSONObject("owner");
        if (userObject != null) {
        	// The owner is looked up or created through the factory by its "userid", then filled
        	// from the same object. getString throws when "userid" is missing.
        	owner = factory.getOrCreate(SuUser.class, userObject.getString("userid"));
        	owner.parseJson(userObject);
        }
	    // The placeholders passed here are the same ones onError writes into a failed page.
	    parseNestedCollection(json, "followers", followers, EmptyTag.INSTANCE, SuUser.class);
	    parseNestedCollection(json, "items", items, EmptyComment.INSTANCE, SuListItem.class);
	}

	@Override
	public void onData(Object object) {
		// A null argument leaves id unchanged rather than storing the text "null".
		if (object == null) return;
		id = String.valueOf(object);
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
	 */
	@Override
	public String getKey() {
		return "id";
	}


	/**
	 * Compares two SuList objects by id
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null ) return false;
		// Only ids are compared, so a list without an id is never equal to anything, not even
		// itself.
		if (id == null) return false;

		if (o instanceof SuList) {
			final SuList list = (SuList)o;
			final String u = list.id;
			if (u != null && u.equals(id)) return true;
		}

		return false;
	}

	@Override
	public boolean isCacheable(){
	    return true;
	}

	@Override
	public boolean isOffline() {
		return true;
	}
}
