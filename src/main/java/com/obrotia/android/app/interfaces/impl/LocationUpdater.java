/*
 * Reports the device's position to the api at most once per refresh interval, acting as a request
 * lifecycle hook. Each onStart first checks the time of the last accepted fix, then lazily creates
 * the LocationManager and one listener and posts a request for network-provider updates to the
 * main thread. The listener drops stale fixes, records the fix time, stops updates and sends the
 * coordinates through Registry.apiClient. The lastFixTime, manager and listener are shared between
 * onStart, the listener and onFinish.
 */
package com.obrotia.android.app.interfaces.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.RequestLifecycle;
import com.obrotia.api.objects.datamodel.SuDataModel;

import org.json.JSONException;

/**
 * Utility class for posting a users location to api service
 */
public class LocationUpdater implements RequestLifecycle {
    /**
     * 7,200,000 ms, measured from the time of the last accepted fix.
     */
    public static int REFRESH_INTERVAL  = 2 * 60 * 60 * 1000; // 2 hours
    /**
     * 600,000 ms; a fix older than this when it arrives is ignored.
     */
    public static int STALE_THRESHOLD   = 10 * 60 * 1000; // 10 mins
    
    private final static String logTag = "c";
    
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Zero means no fix yet, so the first onStart always passes the interval check.
     */
    long lastFixTime = 0;
    Context context;
    
    public LocationUpdater(Context context) {
        this.context = context;
    }

    /**
     * Requests location updates unless a fix was taken within REFRESH_INTERVAL.
     */
    @Override
    public void onStart() {
        long currentTime = System.currentTimeMillis();
        
        // With a fix at time t, a call at t + 1 h returns here, while a call after t + 2 h goes
        // on; returning here also leaves the manager and listener unset on a first call.
        if (lastFixTime + REFRESH_INTERVAL > currentTime) {
            return;
        }
        
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        
        // Only one listener is created, so the removeUpdates calls in the listener and in onFinish
        // refer to the registered instance.
        if (locationListener == null) {
            // posts each fresh fix to the api, ignoring stale ones
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A fix taken 11 minutes ago fails this check and updates keep running until a
                    // fresh one arrives.
                    if (location.getTime() + STALE_THRESHOLD < System.currentTimeMillis()) {
                    	return;
                    }
                    // The fix's own time is stored, not the current time, so the next refresh is
                    // timed from when the position was taken.
                    lastFixTime = location.getTime();
                    // Updates are removed before the request is sent, so fixes arriving while the
                    // request runs are not reported too.
                    locationManager.removeUpdates(locationListener);
                    try {
						Registry.apiClient.reportLocation(new SuRequestObserverAndroid<SuDataModel>() {
							@Override
							public void onResult(ApiRequest result, SuDataModel model) {
								if (!result.isCompleted()) {
                                    SuLog.logInfo(logTag, "SuLocationManagerImpl: Failed to set location");
								}
								// Updates stop at the first fresh fix, so each start posts at
								// most one fix.
								locationManager.removeUpdates(locationListener);
							}
						}, location.getLatitude(), location.getLongitude(), location.getAccuracy(), lastFixTime);
					} catch (JSONException ex) {
                        // A JSON failure while building the request is only logged; lastFixTime is
                        // already set, so no retry happens until the interval passes.
                        SuLog.logInfo(logTag, ex.getMessage());
					}
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // We don't need this
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // We don't need this
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // We don't need this
                }
            };
        }
        
        //kickoff location fetch
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // Registering from the main looper means listener callbacks are delivered on the main
        // thread.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // From API 23, runtime permission is checked and the request is skipped if
                    // neither fine nor coarse location is granted.
                    if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // no minimum time or distance between updates
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                } catch (NullPointerException ex) {
                    // These two exception types are logged rather than propagated out of the
                    // posted task.
                    SuLog.logError(logTag, ex.getMessage() + "\r\n" + Log.getStackTraceString(ex));
                } catch (IllegalArgumentException ex) {
                    SuLog.logError(logTag, ex.getMessage() + "\r\n" + Log.getStackTraceString(ex));
                }
            }   
        });
    }

    /**
     * Stops location updates.
     */
    @Override
    public void onFinish() {
        // Both may be null when onStart returned at the interval check before ever creating them.
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
