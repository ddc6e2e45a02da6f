package com.obrotia.android.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * What the tests share: the replacement server, signing in as the app does, and waiting for the
 * app's requests, which answer on worker threads and post their results to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the replacement server with its seed state (ada and linus, password Stumble-2024). */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        synchronized (server.state()) {
            server.state().reset();
        }
        return server;
    }

    /**
     * Call from @After: the app builds its API client once per process, and each test starts a
     * new application, so the next one builds a new client for its own context.
     */
    public static void tearDown() {
        Registry.apiClient = null;
        com.obrotia.android.app.model.ModelCurrentUser.clearInstance();
    }

    /** Signs in through the API and stores the session the way SignInActivity does. */
    public static SuContactUser signIn(String name, String password) throws Exception {
        ApiRequest login = Registry.apiClient.loginWithPassword(null, name, password);
        login.awaitCompletion();
        assertNull(login.error);
        SuContactUser user = (SuContactUser) login.model;
        UserInfoHelper.login(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Runs the main looper one task at a time until the condition holds, so the test acts the
     * moment it does, as a user would, while later answers are still on their way.
     */
    public static void stepUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** A read-only address book a test registers in place of the contacts provider: it gives query. */
    public abstract static class AddressBookProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
