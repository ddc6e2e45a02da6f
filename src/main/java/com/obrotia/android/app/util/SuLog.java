/*
 * Logging facade whose four level methods (verbose, debug, info, warning) have empty bodies, so
 * every call routed through them produces no output. The remaining methods are conditional or
 * renamed entry points that funnel into those four. Only the two ...WithTrace methods emit
 * anything: they print the exception's stack trace to standard error and ignore the tag and
 * message. Throwables passed to logError, logWarning and error are dropped.
 */
package com.obrotia.android.app.util;

public class SuLog {
    //-------------------------------------------------------------------------
    // static methods
    //-------------------------------------------------------------------------

    public static void verboseIf(boolean condition, String tag, String str) {
        if (condition) {
            verbose(tag, str);
        }
    }

    public static void debugIf(boolean condition, String tag, String str) {
        if (condition) {
            debug(tag, str);
        }
    }

    public static void infoIf(boolean condition, String tag, String str) {
        if (condition) {            
            info(tag, str);
        }
    }

    public static void warningIf(boolean condition, String tag, String str) {
        if (condition) {
            warning(tag, str);
        }
    }

    public static void verbose(String tag, String str) {
    }

    public static void debug(String tag, String str) {
    }

    public static void info(String tag, String str) {
    }

    public static void warning(String tag, String str) {
    }
    
    public static void logFormatted(String tag, String format, Object... args) {
        String logStr = format;
        // The format is applied only when arguments are given. A message containing a percent sign
        // and no arguments passes through unchanged instead of being parsed; with arguments, a bad
        // format throws from String.format.
        if (args != null && args.length > 0) {
            logStr = String.format(format, args);
        } 

        verbose(tag, logStr);
    }

    public static void logErrorWithTrace(String TAG, String string, Exception e) {
        e.printStackTrace();
    }

    public static void logWarningWithTrace(String TAG, String string, Exception e) {
        e.printStackTrace();
    }

    public static void debug(boolean condition, String tag, String str) {
        debugIf(condition, tag, str);
    }

    public static void log(boolean condition, String tag, String str) {
        verboseIf(condition, tag, str);
    }

    public static void log(String tag, String str) {
        verbose(tag, str);
    }

    public static void logDebug(boolean condition, String tag, String str) {
        debugIf(condition, tag, str);
    }

    /**
     * Error-named methods without a throwable map to the warning level.
     */
    public static void logError(boolean condition, String tag, String str) {
        warningIf(condition, tag, str);
    }

    public static void logInfo(String tag, String str) {
        info(tag, str);
    }

    public static void logError(String tag, String str) {
        warning(tag, str);
    }

    public static void logError(String tag, String str, Throwable e) {
        error(tag, str, e);
    }

    public static void logWarning(String tag, String str, Throwable e) {
        warning(tag, str);
    }

    public static void error(String tag, String str, Throwable e) {
        warning(tag, str);
    }
}
