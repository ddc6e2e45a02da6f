/*
 * Converts between epoch milliseconds, UTC ISO-8601 strings with a literal Z suffix, and display
 * text. The ISO parser is a single lazily created static formatter, and every method that parses
 * or formats ISO strings calls ensureFormatInitialized first. Parse failures are printed and
 * turned into a fallback result rather than thrown.
 */
package com.obrotia.android.app.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    private static SimpleDateFormat isoFormat;

    public static String formatDateTime(long millis) {
        if (millis < 0) {
            return null;
        }

        ensureFormatInitialized();
        Date dateTime = new Date(millis);
        // Uses the device's default locale and time zone, unlike the ISO formatter.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mmaa");
        return dateTimeFormat.format(dateTime);
    }

    public static String getRelativeTime(String isoTime) {
        if (isoTime == null) {
            return null;
        }

        String relativeTime = null;

        ensureFormatInitialized();

        try {
            Date date = isoFormat.parse(isoTime);
            // Measured against the current time, with one second as the smallest unit; unparseable
            // input yields null.
            relativeTime = (String) DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return relativeTime;
    }

    public static int compareDates(String ref, String query) {
        int compare = 0;

        if (ref == null || query == null) {
            return compare;
        }

        ensureFormatInitialized();

        try {
            Date refDate = isoFormat.parse(ref);
            Date queryDate = isoFormat.parse(query);
            // Positive when query is later than ref and negative when it is earlier. 0 is also
            // returned for null or unparseable input, so those cases cannot be told apart from
            // equal times.
            compare = queryDate.compareTo(refDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return compare;
    }

    public static String addMillis(String isoTime , Integer offset) {
        ensureFormatInitialized();

        String resultTime = "";
        try {
            Date date = isoFormat.parse(isoTime);
            // The pattern has no fraction field, so sub-second parts are cut when formatting:
            // adding 1500 to a time ending in :00Z gives one ending in :01Z.
            long resultMilli = date.getTime() + offset;

            date.setTime(resultMilli);
            resultTime = isoFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultTime;
    }

    public static int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so January becomes 1.
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDayOfMonth()
    {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    private static void ensureFormatInitialized() {
        if (isoFormat == null) {
            // The US locale keeps output locale-independent. The 'Z' is a quoted literal, so the
            // UTC zone set below is what makes the values UTC.
            isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }
}
