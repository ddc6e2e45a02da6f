package com.obrotia.api.objects.datamodel;

import android.graphics.Color;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interest, with a percent and a colour that can be used to represent it.
 *
 */
public class SuInterest extends SuDataModelJson {
	/**
	 * The interest string.
	 */
	public String interest;
	/**
	 * The percent value of this interest.
	 */
	public int percent;
	/**
	 * Colour for this interest, parsed from the "color" hex value.
	 */
	public int color;

	/**
	 * @param factory The data model factory that created this instance of SuInterest
	 */
	public SuInterest(SuDataModelFactory factory) {
		super(factory);
	}

	/**
	 * Helper function for parsing colour values from API (in hex).
	 *
	 * @param string String representation of hex value of given colour. eg. #007EFF
	 * @return int value of the new colour
	 */
	public static int parseColor(String string) {
		// An empty string gives gray. Otherwise the first character is dropped as the '#', and the
		// rest is read as a six-digit RGB hex value.
		if (string.length() < 1) {
			return Color.GRAY;
		}

		// Strip off the #
		String store = string.substring(1);
		// Strip leading zeros, keeping at least one digit
		while ("0".equals(store.substring(0,1)) && store.length() > 1 ) {
			store = store.substring(1);
		}

		// Subtracting 0x1000000 sets full alpha on a 24-bit RGB value
		int result = Integer.parseInt(store, 16) - 0x1000000;
		return result;
	}

	@Override
	protected void parseJson(JSONObject json) throws ParseException, JSONException {
		super.parseJson(json);
		// All three fields are required; a missing one makes getString or getInt throw
		// JSONException.
		interest = json.getString("interest");
		percent = json.getInt("percent");
		color = parseColor(json.getString("color"));
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
	 */
	@Override
	public String getKey() {
		return "interest";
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
