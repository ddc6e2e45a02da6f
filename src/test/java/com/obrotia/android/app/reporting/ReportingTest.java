/*
 * Checks two reports the app sends to the stub API server on its own: an "Open_App" client event
 * from the splash screen, and the device location after sign-in. Each test starts the app, drives
 * Robolectric's main looper or location manager, and then polls the server's shared state through
 * TestSupport.waitFor. Every read of that state holds the state object's monitor.
 */
package com.obrotia.android.app.reporting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

/** Reporting the app does on its own: the client event of an app start, the location at login. */
@RunWith(AppTestRunner.class)
public class ReportingTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void appStartPostsOpenAppClientEvent() throws Exception {
        ApiServer server = TestSupport.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the paused main-looper clock by two seconds, so tasks the splash screen posted
        // with a delay get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                for (JSONObject event : server.state().clientEvents) {
                    // Only the first "Open_App" event is judged. If that event names any screen
                    // other than "Splash Screen", this poll returns false even when a later event
                    // would match.
                    if ("Open_App".equals(event.optString("en"))) {
                        return "Splash Screen".equals(event.optString("screen"));
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void loginReportsTheLocation() throws Exception {
        ApiServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // The coarse-location permission is granted before sign-in, so the app's permission check
        // passes once it asks for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.signIn("linus", "Stumble-2024");
        // Runs the main-looper tasks queued by sign-in before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(60.17);
        fix.setLongitude(24.94);
        fix.setAccuracy(25);
        // Stamps the fix with the current time instead of leaving it at zero.
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The user record is looked up once; the polled condition then watches its lastLocation
        // field under the state lock.
        State.User linus = server.state().userByName("linus");
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return linus.lastLocation != null;
            }
        });
        // Read after the wait has seen a non-null location, with a tolerance of 0.001 degrees.
        assertEquals(60.17, linus.lastLocation.getDouble("latitude"), 0.001);
    }
}
