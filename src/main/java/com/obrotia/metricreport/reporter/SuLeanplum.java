/*
 * Sends user attributes and events to Leanplum. initialize must run first: it picks development or
 * production credentials, sets the context, parses annotated variables on this object, registers
 * activity lifecycle callbacks (the Context must be an Application, since it is cast to one), sets
 * the push sender id and then starts the SDK. setUser turns a user into attributes with a
 * logged_in flag, and track posts each named event with its properties, adding an extra "Purchase"
 * event for sponsored page views.
 */
package com.obrotia.metricreport.reporter;

import android.app.Application;
import android.content.Context;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.obrotia.metricreport.SuMetricUtility;
import com.obrotia.metricreport.core.MetricEvent;
import com.obrotia.metricreport.core.MetricReporter;
import com.obrotia.metricreport.SuUser;
import com.obrotia.metricreport.enums.MetricEventType;

import java.util.HashMap;
import java.util.Map;

public class SuLeanplum implements MetricReporter {

    private static SuLeanplum instance = null;
    private SuUser currentUser;
    private Context context;

    public synchronized static SuLeanplum getInstance() {
        if (instance == null) {
            instance = new SuLeanplum();
        }
        return instance;
    }

    @Override
    public void initialize(final Context context) {
        this.context = context;

        // dev
        if (SuMetricUtility.isDevelopmentBuild(this.context)) {
            // Which credential pair is used depends only on SuMetricUtility.isDevelopmentBuild for
            // the given context.
            Leanplum.setAppIdForDevelopmentMode("YOUR_LEANPLUM_APP_ID",
                                                "YOUR_LEANPLUM_DEVELOPMENT_KEY");
        }

        else { // production
            Leanplum.setAppIdForProductionMode("YOUR_LEANPLUM_APP_ID",
                                               "YOUR_LEANPLUM_PRODUCTION_KEY");
        }

        // set context
        Leanplum.setApplicationContext(this.context);

        // Load app variables from code.
        Parser.parseVariables(this);

        // Enable Activity callbacks.
        LeanplumActivityHelper.enableLifecycleCallbacks((Application) this.context);

        // Enable push notifications.
        LeanplumPushService.setGcmSenderId("YOUR_GCM_SENDER_ID");
        
        // Starting comes last so the credentials, context, callbacks and sender id are already in
        // place when the SDK starts.
        try {
            // Start the SDK.
            Leanplum.start(this.context);
        }
        catch (Exception e) {
            // start failures are ignored
        }
    }

    @Override
    public boolean setEnabled(final boolean bEnabled) {
        // Only true turns something on, namely verbose logging in development mode; false changes
        // nothing and returns false.
        if (bEnabled) {
            Leanplum.enableVerboseLoggingInDevelopmentMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean setSessionTimeout(final long milliseconds) {
        return false;
    }

    @Override
    public void setUser(final SuUser user) {

        // The user is stored, but within this class only this method reads it.
        this.currentUser  = user;
        
        // Both branches put a logged_in entry into the map, so the attributes sent below state the
        // login state either way.
        Map<String, Object> userAttributes;

        // Without a user, just set logged_in property to false
        if (currentUser == null) {
            userAttributes = new HashMap<String, Object>();
            userAttributes.put("logged_in", false);
        }
        else {
            // translate user properties to user attributes
            userAttributes = this.currentUser.toAttributes(currentUser.getUserProperties());
            userAttributes.put("logged_in", true);

            // set userId to Leanplum
            Leanplum.setUserId(this.currentUser.getId());
        }

        Leanplum.setUserAttributes(userAttributes);
    }


    @Override
    public boolean track(final MetricEvent metric) {
        boolean bTracked = false;
        // The property map is built before the name is checked, so it is computed even for unnamed
        // metrics that end up untracked.
        Map<String, Object> map = metric.toMap(metric.getSuperProperties());

        if (null != metric.getName() && metric.getName().length() > 0) {

            String name = metric.getName();

            // A sponsored page view produces two events: "Purchase" first, then the page event
            // itself below.
            if (name.equals(MetricEventType.STUMBLE_SPONSOR_PAGE.getName())) { // stumble sponsored page meaning
                                                                           // user has
                                                                           // done a purchase, at least in some degree.
                Leanplum.track("Purchase");
            }
            // Post anything that is of interest
            if (map == null || map.size() == 0) {
                // With a null or empty map the name is tracked alone; otherwise the map is sent
                // with it as event parameters.
                Leanplum.track(metric.getName());
            }
            else {
                Leanplum.track(metric.getName(), map);
            }
            
            // Any non-empty name counts as tracked; the result does not depend on the Leanplum
            // calls.
            bTracked = true;
        }
        return bTracked;
    }
}
