/*
 * Holds a settable domain string and helpers that shift an int four bits either way.
 */
package com.obrotia.api;

public class SUPrefs {
	public static String domain = "service.example";

	public static final int fromHighNibble(int n) {
		return n >>> 4;
	}

	public static final int toHighNibble(int n) {
		return n << 4;
	}
}
