package com.obrotia.api.objects.datamodel;

import com.obrotia.api.Util;
import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user together with the name, email and source given for it in a list of entries.
 */
public class SuUserEntry extends SuDataModelJson {

	public SuUser user;
	public String name;
	public String email;
	public String source;

	public SuUserEntry(SuDataModelFactory factory) {
		super(factory);
		user = new SuUser(factory);
	}

	/**
	 * Constructor to use for default SuUserEntry object.
	 *
	 * @param _user The SuUser object to fix into this entry.
	 */
	public SuUserEntry(SuUser _user) {
		// Built with a null factory. The given user is used as is, and source is set to "default".
		super(null);
		user = _user;
		source = "default";
	}

	@Override
	protected void parseJson(JSONObject json)
			throws ParseException, JSONException {
		super.parseJson(json);
		if (json.has("name")) {
			name = json.getString("name");
		}

		if (json.has("email")) {
			email = json.getString("email");
		}

		if (json.has("source")) {
			source = json.getString("source");
		}

		// The user made in the constructor is parsed only when the entry carries a
		// "userid"; name, email and source are left untouched when their keys are missing.
		if (json.has("userid")) {
			user.parseJson(json);
		}

	}


	@Override
	public String getKey() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#validate(java.util.HashMap)
	 */
	@Override
	public boolean validate(HashMap<String, Object> params) {
		// No requirements
		return false;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}



	public static Comparator<SuUserEntry> byName = new Comparator<SuUserEntry>() {
		@Override
		public int compare(SuUserEntry lhs, SuUserEntry rhs) {
			return compareByName(lhs, rhs);
		}

		/**
		 * Compares by name of user entry.
		 *
		 * @param lhs The left hand side
		 * @param rhs The right hand side
		 * @return difference in comparison
		 */
		public int compareByName(SuUserEntry lhs, SuUserEntry rhs) {
			// Orders by the users' display names; null handling is left to Util.compareStrings.
			return Util.compareStrings(lhs.user.displayName, rhs.user.displayName);
		}
	};

	public static Comparator<SuUserEntry> byFollowers = new Comparator<SuUserEntry>() {
		@Override
		public int compare(SuUserEntry lhs, SuUserEntry rhs) {
			return compareByFollowers(lhs, rhs);
		}

		/**
		 * Compares by followers.
		 *
		 * @param lhs The left hand side
		 * @param rhs The right hand side
		 * @return difference in comparison
		 */
		public int compareByFollowers(SuUserEntry lhs, SuUserEntry rhs) {
			// Orders by user.likesCount, highest first; equal counts fall back to username order.
			if (lhs.user.likesCount < rhs.user.likesCount) {
					return 1;
			}

			if (lhs.user.likesCount > rhs.user.likesCount) {
				return -1;
			}

			return Util.compareStrings(lhs.user.username, rhs.user.username);
		}
	};

	/**
	 * Compare by user and return true if match.
	 *
	 * @param o other object to compare this entry to.
	 */
	@Override
	public boolean equals(Object o) {
		// Two entries are equal when their users are equal. An entry with a null user equals
		// nothing, not even itself.
		if (o == null ) return false;
		if (user == null) return false;

		if (o instanceof SuUserEntry) {
			final SuUserEntry entry = (SuUserEntry)o;
			final SuUser u = entry.user;
			if (user.equals(u)) return true;
		}

		return false;
	}
}
