/*
 * Checks a signed-out start. The splash screen is built and turned to landscape, and then the main
 * looper is advanced three seconds so the splash's delayed hand-off runs. The activity it starts
 * must be the connect screen, showing the app's sign-in text. The replacement server is started
 * once for the class, and tearDown clears the shared API client and current user after each test
 * so the next test's new application builds its own.
 */
package com.obrotia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import java.time.Duration;

import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @org.junit.After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void signedOutStartRoutesToConnectScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Turned while it waits: the splash keeps its wait and lays its screen out again.
        Configuration landscape = new Configuration(splash.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity on a configuration change unless the activity handles
        // the change itself, so assertSame checks that the same instance is still in place.
        controller.configurationChange(landscape);
        assertSame(splash, controller.get());
        assertNotNull(splash.findViewById(R.id.imageView1));
        // Three seconds of looper time lets the splash's delayed step run; getNextStartedActivity
        // then takes that intent off the shadow's queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());

        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
        TextView signIn = connect.findViewById(R.id.signin_text);
        assertEquals(connect.getString(R.string.connect_signin), signIn.getText().toString());
    }
}
