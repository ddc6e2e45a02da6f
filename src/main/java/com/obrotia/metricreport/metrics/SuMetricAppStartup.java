/*
 * Builds an "Open App" metric for one app launch and dispatches it through the base class.
 * recordVisit reads the timestamp that the previous call stored in the "LastVisitDate" preferences
 * and captures the current time, the default locale and that locale's display language. It then
 * overwrites the stored timestamp with the current time and dispatches the metric. The fields are
 * private and set only through private setters, which only recordVisit calls.
 */
package com.obrotia.metricreport.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SuMetricAppStartup extends SuMetricBase {

    //
    // Member Variables
    //

    private String visitTime = "";
    private String locale = "";
    private String language = "";
    private String previousVisit = "";
    private boolean firstVisit = false;

    //
    // Constructors
    //

    public SuMetricAppStartup() {
        super("Open App");
    }

    //
    // Accessors/Mutators
    //

    private void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    private void setLocale(String locale) {
        this.locale = locale;
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    private void setPreviousVisit(String previousVisit) {
        this.previousVisit = previousVisit;
    }

    private void setFirstVisit(boolean firstVisit) {
        this.firstVisit = firstVisit;
    }

    //
    // Public Methods
    //


    /**
     * Tracks app startup
     */
    public static boolean recordVisit(Context context, boolean isFirstVisit) {
        //Setup Metric
        SuMetricAppStartup startupMetric = new SuMetricAppStartup();

        //Grab the Present Date/Time
        SharedPreferences lastVisitPrefs = context.getSharedPreferences("LastVisitDate", 0);
        SharedPreferences.Editor editor = lastVisitPrefs.edit();
        // Null on the first run, when nothing has been stored yet, so previousVisit can end up
        // null even though the field starts as an empty string.
        String previousTimeStamp = lastVisitPrefs.getString("date", null);
        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance();
        Date timeOfVisit = calendar.getTime();
        String langString = locale.getDisplayLanguage();

        //Update Metric
        startupMetric.setVisitTime(timeOfVisit.toString());
        startupMetric.setLanguage(langString);
        startupMetric.setPreviousVisit(previousTimeStamp);
        startupMetric.setLocale(locale.toString());

        // update previous date
        editor.putString("date", timeOfVisit.toString());
        // commit writes synchronously. The value written here is what the next call reads as its
        // previous visit, so each call reads the stored value before replacing it.
        editor.commit();

        //Track
        startupMetric.setFirstVisit(isFirstVisit);
        // The result is whatever the controller's reportNamed returns for this metric.
        return startupMetric.dispatch();
    }
}
