package com.obrotia.api.objects;

import java.io.Serializable;

/**
 * Represents the current stumble mode attributes of the user.
 */
public class SuStumbleMode implements Serializable {
	public int type = 0;
	public String label = "";
	public String subtitle = "";
	public int limit = 0;
	public int offset = 0;
	/**
	 * source starts null, while label and subtitle start empty and interestName as "All
	 * Interests".
	 */
	public String source;
	public String interestName = "All Interests";
	public int radius;
	public int range;
}
