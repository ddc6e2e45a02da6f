/*
 * Offers static logging methods, one per severity level, whose bodies are empty, so each call has
 * no effect.
 */
package com.obrotia.api.util;

public class SuApiLog {
    public static void info(String tag, String msg) {
    }

    public static void error(String tag, String msg, Throwable e) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }
}
