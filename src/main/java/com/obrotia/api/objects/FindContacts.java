/*
 * Parses a user payload plus the friends it lists. The SuUser part is read first, then each
 * friends entry becomes a SuFriend, and each non_su_friends entry, or each data entry when that
 * key is absent, becomes a NonSuFriend. An already key sets alreadyCount. The lists are appended
 * to and never cleared here, so parsing twice keeps the first run's entries.
 */
package com.obrotia.api.objects;

import com.obrotia.api.objects.datamodel.SuUser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of Friends and Non-ObroTia Friends.
 */
public class FindContacts extends SuUser {
	public ArrayList<SuFriend> friends;
	public ArrayList<NonSuFriend> nonSuFriends;
	public int alreadyCount = 0;
	public HashMap<String, String> contactMap = new HashMap<String, String>();
	public JSONArray jsonContacts = new JSONArray();

	/**
	 * Constructs a new {@code FindContacts} instance.
	 */
	public FindContacts() {
		super(null);
		friends = new ArrayList<SuFriend>();
		nonSuFriends = new ArrayList<NonSuFriend>();
	}
	
	@Override
	public void parseJson(JSONObject json) throws ParseException, JSONException {
		SuFriend friend;
		NonSuFriend contact;
		
		super.parseJson(json);
		
		if (json.has("friends")) {
			JSONArray jsonAry = json.getJSONArray("friends");
			for (int x = 0, y = jsonAry.length(); x < y; x++) {
				friend = new SuFriend(jsonAry.getJSONObject(x));
				friends.add(friend);
			}
		}
		
		// Only one of non_su_friends and data is read; with both present, data is ignored.
		if (json.has("non_su_friends")) {
			JSONArray jsonAry = json.getJSONArray("non_su_friends");
			for (int x = 0, y = jsonAry.length(); x < y; x++) {
				contact = new NonSuFriend(jsonAry.getJSONObject(x));
				nonSuFriends.add(contact);
			}
		} else if (json.has("data")) {
			JSONArray jsonAry = json.getJSONArray("data");
			for (int x = 0, y = jsonAry.length(); x < y; x++) {
				contact = new NonSuFriend(jsonAry.getJSONObject(x));
				nonSuFriends.add(contact);
			}
		}

		if (json.has("already")) {
			alreadyCount = json.getInt("already");
		}
	}
	
	/**
	 * Being an inner class, each SuFriend needs an enclosing FindContacts instance; selected is
	 * transient and skipped by Java serialization.
	 */
	public class SuFriend extends SuUser {
		public transient boolean selected = false;
		/**
		 * The friend is filled from its json like any user.
		 */
		public SuFriend(JSONObject json) throws ParseException, JSONException {
			super(null);
			super.parseJson(json);
		}
	}
	
	/**
	 * Same rules as SuFriend, but its fields are filled through Contact's constructor.
	 */
	public class NonSuFriend extends Contact {
		public transient boolean selected = false;
		public NonSuFriend(JSONObject json) throws JSONException {
			super(json);	
		}
	}
}
