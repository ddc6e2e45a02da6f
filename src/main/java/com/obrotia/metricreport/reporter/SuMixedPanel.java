/*
 * Reports metrics to Mixpanel through a singleton holding the API handle created in initialize.
 * Each track call runs four steps in a fixed order (people properties, increments, super
 * properties, then the event), and only the last decides the return value. An enabled flag gates
 * the two people-profile steps, and a name list filters which events are sent. initialize must be
 * called before track, setEnabled or flush, since they use the handle it creates.
 */
package com.obrotia.metricreport.reporter;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.obrotia.metricreport.core.MetricEvent;
import com.obrotia.metricreport.core.MetricReporter;
import com.obrotia.metricreport.SuUser;
import com.obrotia.metricreport.enums.MetricEventType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is where all Mixed panel related actions are executed.
 * 
 */
public class SuMixedPanel implements MetricReporter {
    private static SuMixedPanel instance = null;
    private SuUser currentUser;
    /**
     * Starts true, but getInstance clears it for the shared instance, and only getInstance calls
     * the private setter, so on that instance people properties and increments are skipped.
     */
    private boolean enabled = true;
    private MixpanelAPI mixpanel;
    private Context context;
    /**
     * Names listed here are never sent as events, though their people, increment and
     * super-property data still pass through the other steps.
     */
    private ArrayList<String> excludedEvents = new ArrayList<String>();

    public synchronized static SuMixedPanel getInstance() {
        if (instance == null) {
            instance = new SuMixedPanel();
            instance.setEnabledFlag(false);
        }
        return instance;
    }

    @Override
    public void initialize(final Context context) {
        
        this.context = context;
        mixpanel = MixpanelAPI.getInstance(this.context, "YOUR_MIXPANEL_TOKEN");
        initExcludedEvents();
    }

    @Override
    public boolean setEnabled(final boolean bEnabled) {
        // This does not change the enabled flag checked by the people and increment steps; passing
        // false does nothing and returns false.
        if (bEnabled) {
            mixpanel.e();
            return true;
        }
        return false;
    }

    @Override
    public boolean setSessionTimeout(final long milliseconds) {
        // Before initialize both are null, so the timeout is not applied and false is returned.
        if (context == null || mixpanel == null) {
            return false;
        }
        MixpanelAPI.a(context, milliseconds);
        return true;
    }

    @Override
    public void setUser(final SuUser user) {
        currentUser = user;
    }

    @Override
    public boolean track(final MetricEvent metric) {
        
        // Handle people properties
        trackPeopleProperties(metric);

        // Handle increments
        trackIncrements(metric);

        // Handle super properties
        trackSuperProperties(metric);

        // Handle the event itself
        return trackEvent(metric);
    }

    private boolean trackPeopleProperties(final MetricEvent metric) {

        final JSONObject peopleProperties = metric.getPeopleProperties();
        if (peopleProperties == null || !enabled) {
            return false;
        }

        mixpanel.d().a(peopleProperties);
        return true;
    }

    private boolean trackSuperProperties(final MetricEvent metric) {
        final JSONObject superProperties = metric.getSuperProperties();
        // Unlike the people and increment steps, this one ignores the enabled flag.
        if (superProperties == null) {
            return false;
        }

        mixpanel.a(metric.getSuperProperties());
        return true;
    }

    private boolean trackIncrements(final MetricEvent metric) {
        final Map<String, Double> properties = metric.getIncrements();
        // An empty map is skipped as well as null; for example a metric with no increments returns
        // false here.
        if (properties == null || properties.size() <= 0 || !enabled) {
            return false;
        }
        mixpanel.d().a(properties);
        return true;
    }

    private boolean trackEvent(final MetricEvent metric) {
        JSONObject properties = metric.getProperties();
        // Missing properties become an empty object so the event is still sent under its name.
        if (properties == null) {
            properties = new JSONObject();
        }

        // Null or empty names are never sent; named events are sent only when not excluded.
        if (null != metric.getName() && metric.getName().length() > 0) {
        	if (isEventAllowed(metric)) {
                mixpanel.a(metric.getName(), properties);
                return true;
        	}
        }
        return false;
    }

    private void setEnabledFlag(final boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Returns false even after flushing, so the result does not signal success.
     */
    public boolean flush() {
        mixpanel.c();
        return false;
    }
    
    /**
     * Check if an event is allowed to be reported
     * @param metric
     * @return true if allowed, false otherwise
     */
    private boolean isEventAllowed(final MetricEvent metric) {
    	final String metricName = metric.getName();
    	// Exclusion is an exact, case-sensitive match on the metric name.
    	if (excludedEvents.contains(metricName)) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }

    /**
     * Excluded events that we don't want to report to Mixpanel
     */
    private void initExcludedEvents() {
    	excludedEvents.add("1st Time Open App");
    	excludedEvents.add("Stumble TOS");
    	excludedEvents.add("Select Birthday Error");
        excludedEvents.add("View Preview");
        excludedEvents.add("Thumb Down");
        excludedEvents.add("Thumb Neutral");
        excludedEvents.add("Thumb Up");
        excludedEvents.add(MetricEventType.STUMBLE_SPONSOR_PAGE.getName());
        excludedEvents.add(MetricEventType.REG_VIEW_AGREEMENT.getName());
        excludedEvents.add(MetricEventType.REG_VIEW_POLICY.getName());
    	excludedEvents.add(MetricEventType.STUMBLE_TAP.getName());
    	excludedEvents.add(MetricEventType.STUMBLE_FORWARD.getName());
    	excludedEvents.add(MetricEventType.STUMBLE_BACK.getName());
    	
    }

}
