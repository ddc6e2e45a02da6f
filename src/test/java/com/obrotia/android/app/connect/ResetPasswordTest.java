/*
 * Opens the reset dialog from the sign-in screen with text already in the user-name field and
 * checks what the dialog sends. A known user name leads to one reset for that user's address, a
 * confirmation toast and a closed dialog. An unknown address leaves the dialog open with the app's
 * error, and an emptied field is refused without a request. The server's passwordResets and call
 * log are read under its lock.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.connect.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.ApiServer;

/** Reset password: SignInActivity's "forgot your password" → ResetPasswordDialog → auth/resetpassword. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static Dialog openResetDialog(SignInActivity signIn, String typed) {
        ((EditText) signIn.findViewById(R.id.signin_username_field)).setText(typed);
        signIn.findViewById(R.id.signin_forgot_password_text).performClick();
        // The dialog is read right after the click with no looper run, so the click must show it
        // at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog starts with what was typed at sign-in.
        assertEquals(typed, ((EditText) dialog.findViewById(R.id.reset_pw_email)).getText().toString());
        return dialog;
    }

    @Test
    public void resetForTheTypedUserNameSendsTheMailAndCloses() throws Exception {
        ApiServer server = TestSupport.server();
        SignInActivity signIn = SignInTest.openSignIn();
        Dialog dialog = openResetDialog(signIn, "ada");

        dialog.findViewById(R.id.dialog_send).performClick();

        String expected = signIn.getString(R.string.reset_password_confirmation);
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        synchronized (server.state()) {
            // The server resolves the typed user name to ada's address and records the reset under
            // that e-mail.
            assertEquals(Arrays.asList("ada@mail.service.example"), server.state().passwordResets);
        }
    }

    @Test
    public void unknownAddressKeepsTheDialogAndEmptyIsRefused() throws Exception {
        ApiServer server = TestSupport.server();
        SignInActivity signIn = SignInTest.openSignIn();
        Dialog dialog = openResetDialog(signIn, "nobody@mail.service.example");

        dialog.findViewById(R.id.dialog_send).performClick();
        String unknown = signIn.getString(R.string.invalid_username_or_email);
        TestSupport.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.reset_pw_email)).setText("");
        dialog.findViewById(R.id.dialog_send).performClick();
        // There is no wait here: the empty check toasts at once, before any request.
        assertEquals(signIn.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        synchronized (server.state()) {
            assertTrue(server.state().passwordResets.isEmpty());
            // Exactly one reset call was made: the unknown address reached the server, but the
            // empty one did not.
            assertEquals(1, server.state().calls.stream().filter(c -> c.equals("POST api/auth/resetpassword")).count());
        }
    }
}
