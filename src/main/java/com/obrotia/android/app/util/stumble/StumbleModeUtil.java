package com.obrotia.android.app.util.stumble;

import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.SuKeyword;

/**
 * Stumble mode helper class to alleviate some of the nuance involved in constructing
 */
public class StumbleModeUtil {

	/**
	 * Create a StumbleMode of the given type without any further parameters.
	 */
	public static SuStumbleMode create(int type) {
		// Only type is set. Every other field keeps the SuStumbleMode default.
		SuStumbleMode sm = new SuStumbleMode();
		sm.type = type;
		return sm;
	}
	
	public static SuStumbleMode createDefault() {
		return create(0);
	}
	
	/**
	 * Create a stumble mode for use with tag interest.
	 */
	public static SuStumbleMode createWithTag(int range, String tag) {
		// Type code 7, with the range and the tag as interest name.
		SuStumbleMode sm = create(7);
		sm.range = range;
		sm.interestName = tag;
		return sm;
	}
	
	/**
	 * Create a stumble mode with an identifying value.
	 */
	public static SuStumbleMode createWithId(int mode, String tag) {
		SuStumbleMode sm = create(1);
		// The mode argument is stored in radius, under type code 1.
		sm.radius = mode;
		sm.interestName = tag;
		return sm;
	}
	
	/**
	 * Create a stumble mode of the given type with an interest name.
	 */
	public static SuStumbleMode createWithType(int interest, String topic) {
		SuStumbleMode sm = create(1);
		// Overwrites the type from create(1), so the final type is the interest argument.
		sm.type = interest;
		sm.interestName = topic;
		return sm;
	}
	
	/**
	 * Create a stumble mode for use with keyword interest.
	 */
	public static SuStumbleMode createFromSource(SuKeyword keyword) {
		// The keyword label becomes both the interest name and the subtitle.
		SuStumbleMode sm = create(5);
		sm.interestName = keyword.label;
		sm.subtitle = keyword.label;
		return sm;
	}
	
	/**
	 * Create a fully specified source stumble mode.
	 */
	public static SuStumbleMode createFull(String sourceId, int sourceType,
			String interestName, int sourceYear) {
		SuStumbleMode sm = new SuStumbleMode();
		// Built without create(). sourceType goes into offset and sourceYear into limit.
		sm.type = 13;
		sm.source = sourceId;
		sm.offset = sourceType;
		sm.interestName = interestName;
		sm.limit = sourceYear;
		return sm;
	}
	
}
