/*
 * Checks that a start with a stored session skips sign-in. SecondStartApp resets the server, signs
 * linus in on the server side to get a token, and clears the call log. It then writes the session
 * into the "UserInfo" preferences, and only after that runs SUApp's own onCreate. The test lets
 * the splash hand off and checks the restored user, and it checks that no api/ path was called.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

/** A second start with a stored session: SUApp → UserInfoHelper.restoreLogin, past the connect screen. */
@RunWith(AppTestRunner.class)
@Config(application = SessionRestoreTest.SecondStartApp.class)
public class SessionRestoreTest {

    /** The app as a second start finds it: the first start's sign-in left linus's session in "UserInfo". */
    public static class SecondStartApp extends SUApp {
        /**
         * Static so the test can compare against what the application stored; each test's new
         * application overwrites them.
         */
        static String token;
        static int userId;

        @Override
        public void onCreate() {
            ApiServer server = TestSupport.server();
            synchronized (server.state()) {
                State.User linus = server.state().userByName("linus");
                userId = linus.id;
                token = server.state().signIn(linus);
                // Clearing after the server-side sign-in leaves only calls the app makes, so the
                // api/ check below starts from an empty log.
                server.state().calls.clear();
            }
            // commit, not apply, writes the values synchronously, so they are in place before
            // super.onCreate runs.
            getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("username", "linus")
                    .putInt("userid", userId).putString("access_token_key", token).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void storedSessionGoesPastTheConnectScreenWithoutAnApiCall() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SecondStartApp.userId, Registry.apiClient.loggedInUser.userId);
        assertEquals("linus", Registry.apiClient.loggedInUser.username);
        assertEquals(SecondStartApp.token, Registry.apiClient.loggedInUser.credentials.key);
        State state = ApiServer.current().state();
        synchronized (state) {
            // (The start's client-event log, site/track/events, is no API call.)
            assertTrue(state.calls.toString(), state.calls.stream().noneMatch(c -> c.contains(" api/")));
        }
    }
}
