/*
 * Robolectric tests of e-mail sign-up against the stub API server. openSignUp goes from the
 * connect screen through the VIEW intent to a running SignUpActivity, and fill writes the form.
 * The first test covers the happy path: a user name suggested from the address, the account
 * created on the server, and the move to interest picking. The others check that each server error
 * code shows its own message, and that empty fields or unticked terms are refused before any
 * request is sent.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.connect.SignUpActivity;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SUTransitionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.State;

/** E-mail sign-up: the connect screen's VIEW of the transition address → SignUpActivity → signup. */
@RunWith(AppTestRunner.class)
public class SignUpTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Taps the connect screen's sign-up button and opens the screen its VIEW intent resolves to. */
    static SignUpActivity openSignUp() {
        // The sign-up button does not name SignUpActivity; it fires a VIEW intent for
        // transitionUri. The helper checks that the package manager resolves that intent to
        // SignUpActivity, then builds the activity with the same intent.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.connect_signup_email).performClick();
        Intent view = shadowOf(connect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SUTransitionUtil.transitionUri, view.getData());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SignUpActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(SignUpActivity.class, view).setup().get();
    }

    /**
     * Overwrites all four inputs, so one screen can be reused across the table of cases below
     * without values left over from the previous row.
     */
    static void fill(SignUpActivity signUp, String email, String username, String password, boolean terms) {
        ((EditText) signUp.findViewById(R.id.signup_email_field)).setText(email);
        ((EditText) signUp.findViewById(R.id.signup_username_field)).setText(username);
        ((EditText) signUp.findViewById(R.id.signup_password_field)).setText(password);
        ((CheckBox) signUp.findViewById(R.id.signup_terms_checkbox)).setChecked(terms);
    }

    @Test
    public void signUpMakesTheAccountSignsInAndGoesToInterestPicking() throws Exception {
        ApiServer server = TestSupport.server();
        SignUpActivity signUp = openSignUp();
        EditText email = signUp.findViewById(R.id.signup_email_field);
        EditText username = signUp.findViewById(R.id.signup_username_field);

        // Leaving the e-mail field asks the server for a free user name.
        email.requestFocus();
        email.setText("grace@mail.service.example");
        signUp.findViewById(R.id.signup_password_field).requestFocus();
        TestSupport.waitFor(() -> username.getText().length() > 0);
        assertEquals("grace", username.getText().toString());

        ((EditText) signUp.findViewById(R.id.signup_password_field)).setText("Orbit-77-lane");
        ((CheckBox) signUp.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        signUp.findViewById(R.id.signup_button_signup).performClick();

        // The sign-up request completes off the main thread, so the test waits until some activity
        // start has been recorded before reading it.
        TestSupport.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(AddInterestsListViewActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Registry.apiClient.loggedInUser.newUser);
        // The server must hold the new account with the form's values, and its token map must send
        // the client's new key to that account's id.
        synchronized (server.state()) {
            State.User grace = server.state().userByEmail("grace@mail.service.example");
            assertNotNull(grace);
            assertEquals("grace", grace.username);
            assertEquals("Orbit-77-lane", grace.password);
            assertEquals(grace.id, Registry.apiClient.loggedInUser.userId);
            assertEquals(Integer.valueOf(grace.id),
                    server.state().tokens.get(Registry.apiClient.loggedInUser.credentials.key));
        }
    }

    @Test
    public void theServersSignUpCodesShowTheAppsMessages() throws Exception {
        ApiServer server = TestSupport.server();
        SignUpActivity signUp = openSignUp();
        // 65 NUL characters turned into 'k', plus "1", give a 66-character password for the
        // too-long case.
        String longPassword = new String(new char[65]).replace('\0', 'k') + "1";
        // Each row is {email, username, password, expected message id}. Only one field in each row
        // breaks a rule: an e-mail or user name already used by a seeded account, a malformed
        // value, or a short, long or weak password.
        Object[][] cases = {
                {"not-an-address", "newbie", "Orbit-77-lane", R.string.signup_error_email_invalid},
                {"ada@mail.service.example", "newbie", "Orbit-77-lane", R.string.signup_error_email_in_use},
                {"newbie@mail.service.example", "9lives", "Orbit-77-lane", R.string.signup_error_username_invalid},
                {"newbie@mail.service.example", "linus", "Orbit-77-lane", R.string.signup_error_username_in_use},
                {"newbie@mail.service.example", "newbie", "ab1", R.string.signup_error_password_too_short},
                {"newbie@mail.service.example", "newbie", longPassword, R.string.signup_error_password_too_long},
                {"newbie@mail.service.example", "newbie", "qwerty", R.string.signup_error_password_weak},
        };
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], (String) c[1], (String) c[2], true);
            signUp.findViewById(R.id.signup_button_signup).performClick();
            String expected = signUp.getString((Integer) c[3]);
            // Waiting for this row's exact text ties each click to its own answer rather than to
            // an earlier toast.
            TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After every refused case nothing was started, nobody is signed in, and no newbie account
        // exists on the server.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(Registry.apiClient.loggedInUser);
        synchronized (server.state()) {
            assertNull(server.state().userByEmail("newbie@mail.service.example"));
        }
    }

    @Test
    public void emptyFieldsAndUnacceptedTermsAreRefusedOnTheScreen() throws Exception {
        ApiServer server = TestSupport.server();
        SignUpActivity signUp = openSignUp();

        fill(signUp, "", "newbie", "Orbit-77-lane", true);
        signUp.findViewById(R.id.signup_button_signup).performClick();
        // These checks run on the screen, so the toast is already there right after the click and
        // no waiting is needed.
        assertEquals(signUp.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        fill(signUp, "newbie@mail.service.example", "newbie", "Orbit-77-lane", false);
        signUp.findViewById(R.id.signup_button_signup).performClick();
        assertEquals(signUp.getString(R.string.signup_terms_required), ShadowToast.getTextOfLatestToast());

        // The condition is already true; the call only lets one waitFor pass run before the
        // server's call log is read.
        TestSupport.waitFor(() -> true);
        synchronized (server.state()) {
            // The server logs each request as "METHOD path", so a missing "POST api/signup" means
            // neither refused click reached it.
            assertFalse(server.state().calls.contains("POST api/signup"));
        }
    }
}
