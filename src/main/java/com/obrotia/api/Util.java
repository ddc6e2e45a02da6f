/*
 * Static helpers: string comparison through a Collator made once at class load, a referer header
 * map built around a URL-encoded target, compact count formatting, and a null-or-empty check.
 */
package com.obrotia.api;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Util {
	private static Locale locale;
	private static Collator collator;

	static {
		locale = Locale.getDefault();
		collator = Collator.getInstance();
	}

	public static int compareStrings(String lhs, String rhs) {
		return collator.compare(lhs, rhs);
	}

	public static Comparator<? super String> getCollator() {
		return collator;
	}

	public static Map<String, String> getReferralHeaders(String url) {
		StringBuilder sb = new StringBuilder(
				"http://corp.service.example/referral-traffic/");
		sb.append("?url=");
		try {
			// If encoding throws, the trace is printed and the header keeps only the prefix and
			// "?url=".
			sb.append(URLEncoder.encode(url, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("referer", sb.toString());
		return headers;
	}

	/**
	 * Examples: 2500000 gives "2.5M", 12345 gives "12K", 1005 gives "1,005", and 999 gives "999".
	 * The decimal sign follows the default locale.
	 */
	public static String formatCount(long i) {
		Locale l = Locale.getDefault();
		if (i >= 1000000) {
			return String.format(l, "%.1fM", ((float) i / 1000000));
		}
		if (i >= 10000) {
			return String.format(l, "%.0fK", ((float) i) / 1000);
		}
		if (i >= 1000) {
			long j = i / 1000;
			i = (i - j * 1000);
			// Pads the remainder to three digits, so 5 becomes "005".
			if (i < 10) {
				return String.format(l, "%d,00%d", j, i);
			} else if (i < 100) {
				return String.format(l, "%d,0%d", j, i);
			} else {
				return String.format(l, "%d,%d", j, i);
			}
		}
		return String.format(l, "%d", i);
	}

	public static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}
}
