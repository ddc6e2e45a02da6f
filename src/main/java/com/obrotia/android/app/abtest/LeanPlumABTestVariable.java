package com.obrotia.android.app.abtest;

/**
 * Process-wide mutable state: every field is static and starts from these defaults.
 */
public class LeanPlumABTestVariable {

	// Lean Plum related variables defined here
	
	public static boolean started = false;
	public static boolean paused = false;
	public static String variantName = "";
	public static boolean loaded = false;
	
	public static boolean registered = false;	
	public static boolean forced = false;
		
	/**
	 * 15 * 60 * 1000 = 900,000 ms.
	 */
	public static long sessionTimeoutMillis = 15 * 60 * 1000; //15 mins
	public static int pendingCount = 0;
	
	public static int ruleVersion = 1;
	public static boolean enabled = true;
	
	public static int maxRetries = 2;

	/**
	 * Which interest picker a new user gets: the grid when true, else the list.
	 */
	public static boolean useGridInterests = false;

	/**
	 * Daily digest pushes are shown only while this is true.
	 */
	public static boolean dailyDigestEnabled = true;

	/**
	 * Stumble web views are built on the application context when true, else on their own.
	 */
	public static boolean useAppContextForWebView = false;
	
}
