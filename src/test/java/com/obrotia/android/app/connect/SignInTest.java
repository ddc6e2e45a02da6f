/*
 * Covers e-mail or user-name sign-in from the connect screen. openSignIn, submit and userInfo are
 * package-visible helpers that the other connect tests reuse. openSignIn follows the intent
 * started by the sign-in text into a real SignInActivity, submit fills both fields and presses the
 * button, and userInfo reads the preferences file where the app keeps its session. The cases are a
 * correct password, a wrong one and empty fields.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.connect.SignInActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.State;

/** E-mail / user-name sign-in: ConnectActivity → SignInActivity → auth/login → StumbleActivity. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Opens SignInActivity the way the connect screen's "sign in" text does. */
    static SignInActivity openSignIn() {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.signin_text).performClick();
        // The intent taken from the connect screen's queue is passed to buildActivity, so
        // SignInActivity starts with the same intent the app gave it.
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, next).setup().get();
    }

    /**
     * performClick runs the button's handler at once; any request it starts answers later on the
     * looper, so callers wait or check toasts themselves.
     */
    static void submit(SignInActivity signIn, String name, String password) {
        ((EditText) signIn.findViewById(R.id.signin_username_field)).setText(name);
        ((EditText) signIn.findViewById(R.id.signin_password_field)).setText(password);
        signIn.findViewById(R.id.signin_button_signin).performClick();
    }

    static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresTheServersSessionAndGoesOnStumbling() throws Exception {
        ApiServer server = TestSupport.server();
        SignInActivity signIn = openSignIn();

        submit(signIn, "ada", "Stumble-2024");

        // One wait covers both the screen change and the stored token, so neither is read before
        // it is there.
        TestSupport.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null
                && userInfo().getString("access_token_key", null) != null);
        assertEquals(StumbleActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the sign-in screen closed itself after starting StumbleActivity.
        assertTrue(signIn.isFinishing());
        String token = userInfo().getString("access_token_key", null);
        assertEquals("ada", userInfo().getString("username", null));
        assertEquals("ada", Registry.apiClient.loggedInUser.username);
        synchronized (server.state()) {
            State.User ada = server.state().userByName("ada");
            assertEquals(ada.id, userInfo().getInt("userid", -1));
            // The stored token must be one the server issued for ada's id.
            assertEquals(Integer.valueOf(ada.id), server.state().tokens.get(token));
        }
    }

    @Test
    public void wrongPasswordShowsTheAppsErrorAndStoresNothing() throws Exception {
        TestSupport.server();
        SignInActivity signIn = openSignIn();

        submit(signIn, "ada", "not-her-password");

        String expected = signIn.getString(R.string.invalid_username_or_password);
        // The error comes back from the server, so it is awaited; after it, nothing is stored and
        // the screen stays open.
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
        assertNull(Registry.apiClient.loggedInUser);
        assertNull(userInfo().getString("access_token_key", null));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyServerCall() throws Exception {
        ApiServer server = TestSupport.server();
        SignInActivity signIn = openSignIn();

        submit(signIn, "", "");
        // Each toast is checked straight after its click, with no looper run, so the empty checks
        // happen on the click itself; each case replaces the previous toast.
        assertEquals(signIn.getString(R.string.password_and_email_are_empty), ShadowToast.getTextOfLatestToast());
        submit(signIn, "ada", "");
        assertEquals(signIn.getString(R.string.password_is_empty), ShadowToast.getTextOfLatestToast());
        submit(signIn, "", "Stumble-2024");
        assertEquals(signIn.getString(R.string.username_is_empty), ShadowToast.getTextOfLatestToast());

        // A condition that is already true makes waitFor idle the looper once, running anything
        // the clicks posted before the call log is read.
        TestSupport.waitFor(() -> true);
        synchronized (server.state()) {
            assertFalse(server.state().calls.contains("POST api/auth/login"));
        }
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
