/*
 * Drives the Google button on the connect screen against the replacement server. tapGoogle grants
 * the accounts permission and places one Google-type account on the shadow AccountManager, so the
 * app finds that account name. The tests give a user a googleId with Plus.idForAccount of the
 * account name and compare linked ids the same way. The four cases are an already linked account,
 * an e-mail account that needs its password to link, an unused e-mail that goes to sign-up, and an
 * account name the server rejects.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.plus.Plus;
import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.connect.SignUpActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.LinkAccountDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Google sign-in from the connect screen: GoogleButtonFragment → signup/validateemail → google/login
 * (→ link → google/link), with the device's Google account and the accounts permission granted.
 */
@RunWith(AppTestRunner.class)
public class GoogleConnectTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static ConnectActivity tapGoogle(String accountName) {
        // The permission and the account are in place before the screen is built and clicked, so
        // the sign-in path can read the account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(accountName, "com.google"));
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.btn_google).performClick();
        return connect;
    }

    private static String startedScreen(ConnectActivity connect) throws Exception {
        // peek waits without consuming the intent; getNextStartedActivity then takes it, so later
        // checks start from an empty queue.
        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        return shadowOf(connect).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linkedGoogleAccountSignsInAndGoesStumbling() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada;
        synchronized (server.state()) {
            ada = server.state().userByName("ada");
            // Pre-linking ada's record lets google/login recognise this account, so no link dialog
            // appears.
            ada.googleId = Plus.idForAccount(ada.email);
        }

        ConnectActivity connect = tapGoogle(ada.email);

        assertEquals(StumbleActivity.class.getName(), startedScreen(connect));
        assertTrue(connect.isFinishing());
        assertEquals(ada.id, Registry.apiClient.loggedInUser.userId);
        // newUser is false: an existing user was signed in and nothing was made.
        assertFalse(Registry.apiClient.loggedInUser.newUser);
        TestSupport.waitFor(() -> SignInTest.userInfo().getString("access_token_key", null) != null);
        synchronized (server.state()) {
            assertEquals(Integer.valueOf(ada.id),
                    server.state().tokens.get(SignInTest.userInfo().getString("access_token_key", null)));
            // The account's e-mail was checked first (13140: in use), then google/login.
            int check = server.state().calls.indexOf("POST api/signup/validateemail");
            assertTrue(check >= 0 && check < server.state().calls.indexOf("POST api/google/login"));
        }
    }

    @Test
    public void knownEmailIsAskedForItsPasswordThenLinked() throws Exception {
        ApiServer server = TestSupport.server();
        State.User linus;
        synchronized (server.state()) {
            linus = server.state().userByName("linus");
        }

        ConnectActivity connect = tapGoogle(linus.email);

        // google/login answers 14030: the app asks for the e-mail account's password.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LinkAccountDialog);
        LinkAccountDialog link = (LinkAccountDialog) ShadowDialog.getLatestDialog();
        assertEquals(linus.email, ((EditText) link.findViewById(R.id.dialog_link_email)).getText().toString());
        assertEquals(connect.getString(R.string.google_account_not_connected),
                ((TextView) link.findViewById(R.id.dialog_link_description)).getText().toString());
        ((EditText) link.findViewById(R.id.dialog_link_password)).setText("Stumble-2024");
        link.findViewById(R.id.dialog_link_continue).performClick();

        assertEquals(StumbleActivity.class.getName(), startedScreen(connect));
        assertEquals(linus.id, Registry.apiClient.loggedInUser.userId);
        synchronized (server.state()) {
            // Linking stores the Google id derived from linus's e-mail on his server record.
            assertEquals(Plus.idForAccount(linus.email), linus.googleId);
        }
    }

    @Test
    public void unusedEmailGoesToSignUp() throws Exception {
        ApiServer server = TestSupport.server();

        // validateemail succeeds: nobody has this e-mail, so the app opens sign-up.
        ConnectActivity connect = tapGoogle("new.stumbler@mail.service.example");
        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent view = shadowOf(connect).getNextStartedActivity();
        // The intent is resolved through the package manager rather than read from its component,
        // so an implicit intent that leads to the sign-up screen also passes.
        assertEquals(SignUpActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // No session and no google/login call: the path stopped after validateemail.
        assertNull(Registry.apiClient.loggedInUser);
        synchronized (server.state()) {
            assertFalse(server.state().calls.contains("POST api/google/login"));
        }
    }

    @Test
    public void anAccountNameTheServerRefusesEndsInTheSignInError() throws Exception {
        ApiServer server = TestSupport.server();

        // validateemail answers 13110 (not 13140): the attempt ends with the app's sign-in error.
        ConnectActivity connect = tapGoogle("not-an-address");
        String expected = connect.getString(R.string.signin_error_title);
        // The toast is the only visible outcome, so the wait ends as soon as the app shows its
        // sign-in error title.
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(connect).getNextStartedActivity());
        assertNull(Registry.apiClient.loggedInUser);
        synchronized (server.state()) {
            assertFalse(server.state().calls.contains("POST api/google/login"));
        }
    }
}
