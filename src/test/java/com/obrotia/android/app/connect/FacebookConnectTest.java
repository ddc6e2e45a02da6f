/*
 * Drives the Facebook button on the connect screen against the replacement server. In the first
 * case an unknown Facebook account makes a new user and opens interest picking. In the second, an
 * e-mail that matches an existing account is asked for that account's password and then linked.
 * The third covers a cancelled link and a refused link. For the e-mail cases, an account with the
 * Facebook address is first made through SignUpTest's helpers and signed out again. Server state
 * is read and changed only while holding its lock.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.connect.SignUpActivity;
import com.obrotia.android.app.activity.interests.AddInterestsGridViewActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.LinkAccountDialog;
import com.obrotia.android.app.util.UserInfoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.State;

/** Facebook sign-in from the connect screen: FacebookButtonFragment → fb/login (→ link → fb/link). */
@RunWith(AppTestRunner.class)
public class FacebookConnectTest {

    private static final String FB_ID = LoginManager.TEST_USER_ID;
    private static final String FB_EMAIL = LoginManager.TEST_USER_EMAIL;

    /**
     * The grid-interests flag is static and outlives the test, so it is put back before the shared
     * client is cleared.
     */
    @After
    public void tearDown() {
        LeanPlumABTestVariable.useGridInterests = false;
        TestSupport.tearDown();
    }

    /**
     * The click only starts the sign-in; callers wait on the looper for its outcome.
     */
    private static ConnectActivity tapFacebook() {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.btn_facebook).performClick();
        return connect;
    }

    /** Signs up by e-mail with the Facebook test account's address, as a user would, then signs out. */
    private static State.User emailAccountWithFacebooksEmail(ApiServer server) throws Exception {
        SignUpActivity signUp = SignUpTest.openSignUp();
        SignUpTest.fill(signUp, FB_EMAIL, "mira", "Stumble-2024", true);
        signUp.findViewById(R.id.signup_button_signup).performClick();
        // Any started activity marks the sign-up as done before logout; logout is then awaited
        // until the client has no logged-in user, so the next tap starts signed out.
        TestSupport.waitFor(() -> shadowOf(signUp).getNextStartedActivity() != null);
        UserInfoHelper.logout(signUp, null);
        TestSupport.waitFor(() -> Registry.apiClient.loggedInUser == null);
        // The returned record is read again later by the tests to see what fb/link changed on it.
        synchronized (server.state()) {
            return server.state().userByEmail(FB_EMAIL);
        }
    }

    private static LinkAccountDialog awaitLinkDialog() throws Exception {
        // A dialog of another type, or a link dialog that is not showing yet, keeps the wait
        // going.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LinkAccountDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (LinkAccountDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newFacebookUserIsMadeAndGoesToInterestPicking() throws Exception {
        ApiServer server = TestSupport.server();
        // Set before the tap so the new-user path opens the grid interest picker named in the
        // assertion.
        LeanPlumABTestVariable.useGridInterests = true;

        ConnectActivity connect = tapFacebook();

        // peek leaves the intent queued, so the following getNextStartedActivity can still read
        // and consume it.
        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        assertEquals(AddInterestsGridViewActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connect.isFinishing());
        // newUser on the client's user shows that fb/login made the account rather than finding
        // one.
        assertTrue(Registry.apiClient.loggedInUser.newUser);
        // The stored token can lag the screen change, so it has a wait of its own.
        TestSupport.waitFor(() -> SignInTest.userInfo().getString("access_token_key", null) != null);
        synchronized (server.state()) {
            State.User made = server.state().userByEmail(FB_EMAIL);
            assertEquals(FB_ID, made.fbId);
            assertEquals(made.id, Registry.apiClient.loggedInUser.userId);
            // The token the app stored must map to the new user's id in the server's token table.
            assertEquals(Integer.valueOf(made.id),
                    server.state().tokens.get(SignInTest.userInfo().getString("access_token_key", null)));
        }
    }

    @Test
    public void knownEmailIsAskedForItsPasswordThenLinked() throws Exception {
        ApiServer server = TestSupport.server();
        State.User mira = emailAccountWithFacebooksEmail(server);

        ConnectActivity connect = tapFacebook();

        // fb/login answers 14001: the app asks for the e-mail account's password.
        LinkAccountDialog link = awaitLinkDialog();
        // The dialog is prefilled with the Facebook e-mail and says that the Facebook account is
        // not connected.
        assertEquals(FB_EMAIL, ((EditText) link.findViewById(R.id.dialog_link_email)).getText().toString());
        assertEquals(connect.getString(R.string.facebook_account_not_connected),
                ((TextView) link.findViewById(R.id.dialog_link_description)).getText().toString());
        ((EditText) link.findViewById(R.id.dialog_link_password)).setText("Stumble-2024");
        link.findViewById(R.id.dialog_link_continue).performClick();

        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        assertEquals(StumbleActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        assertFalse(link.isShowing());
        // The password signs in the existing e-mail account rather than a new one, and fb/link
        // records the Facebook id on that record.
        assertEquals(mira.id, Registry.apiClient.loggedInUser.userId);
        synchronized (server.state()) {
            assertEquals(FB_ID, mira.fbId);
            assertTrue(server.state().calls.contains("POST api/fb/link"));
        }
    }

    @Test
    public void cancelledLinkSignsNobodyInAndRefusedLinkStillSignsInTheEmailAccount() throws Exception {
        ApiServer server = TestSupport.server();
        State.User mira = emailAccountWithFacebooksEmail(server);

        // Cancelling the password dialog ends the attempt: no session, Facebook logged out.
        ConnectActivity connect = tapFacebook();
        LinkAccountDialog link = awaitLinkDialog();
        // cancel, unlike dismiss, runs the dialog's cancel listener, which is the path under test
        // here.
        link.cancel();
        TestSupport.waitFor(() -> !link.isShowing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Registry.apiClient.loggedInUser);
        assertNull(shadowOf(connect).getNextStartedActivity());
        assertFalse(connect.isFinishing());

        // Another account takes the Facebook account meanwhile: fb/link answers 14020, which the app
        // only logs; the e-mail account it signed in with goes on stumbling, unlinked.
        connect.findViewById(R.id.btn_facebook).performClick();
        LinkAccountDialog again = awaitLinkDialog();
        // Giving linus the Facebook id after the dialog shows but before continuing makes fb/link
        // find the id already taken.
        synchronized (server.state()) {
            server.state().userByName("linus").fbId = FB_ID;
        }
        ((EditText) again.findViewById(R.id.dialog_link_password)).setText("Stumble-2024");
        again.findViewById(R.id.dialog_link_continue).performClick();
        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        assertEquals(StumbleActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mira.id, Registry.apiClient.loggedInUser.userId);
        synchronized (server.state()) {
            // The e-mail account stays unlinked even though fb/link was called.
            assertNull(mira.fbId);
            assertTrue(server.state().calls.contains("POST api/fb/link"));
        }
    }
}
