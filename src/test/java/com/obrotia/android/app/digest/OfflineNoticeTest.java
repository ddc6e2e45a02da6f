/*
 * Drives the app from the splash screen into the connect screen under Robolectric. It then sends
 * fake connectivity broadcasts to check two things: losing the network starts the no-network
 * notice, and getting it back closes that notice. A private helper sends each broadcast and drains
 * the main looper, so each assertion after it sees what the receivers did. Shared test setup is
 * undone after each test.
 */
package com.obrotia.android.app.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.NoNetworkConnectionErrorActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class OfflineNoticeTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Sends the CONNECTIVITY_ACTION broadcast with EXTRA_NO_CONNECTIVITY set to lost, then idles
     * the main looper so registered receivers run before the caller asserts; without the idle the
     * broadcast would still sit in the queue.
     */
    private static void networkChanged(boolean lost) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkShowsTheNoticeUntilItIsBack() throws Exception {
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the fake clock three seconds so the splash screen's delayed work can run and start
        // its next activity, whose intent is used to build the connect screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        networkChanged(true);
        // The notice is started from the connect screen, so its intent is read from that
        // activity's shadow and then used to build the notice itself.
        Intent notice = shadowOf(connect).getNextStartedActivity();
        assertEquals(NoNetworkConnectionErrorActivity.class.getName(), notice.getComponent().getClassName());
        ActivityController<NoNetworkConnectionErrorActivity> controller =
                Robolectric.buildActivity(NoNetworkConnectionErrorActivity.class, notice).setup();

        // Still offline: the notice stays; once connected again it closes a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(controller.get().isFinishing());
        // Only after connectivity returns and two more seconds pass is the notice expected to be
        // finishing.
        networkChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle so the notice is destroyed before teardown.
        controller.pause().stop().destroy();
    }
}
