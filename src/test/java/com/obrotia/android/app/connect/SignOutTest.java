/*
 * Robolectric test of signing out. It signs ada in against the stub API server, opens the stumble
 * screen and builds the drawer's settings rows itself. It then clicks the sign-out row and
 * confirms the dialog. The test checks four results: the move to the connect screen, the cleared
 * client user and saved preferences, the token removed from the server's state, and the old token
 * refused when the client reuses it.
 */
package com.obrotia.android.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.DrawerAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.ApiServer;

/** Sign out: the drawer's "sign out" → SignOutDialog → UserInfoHelper.logout (auth/logout) → ConnectActivity. */
@RunWith(AppTestRunner.class)
public class SignOutTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void signOutEndsTheSessionOnTheServerAndReturnsToConnect() throws Exception {
        ApiServer server = TestSupport.server();
        SuContactUser ada = TestSupport.signIn("ada", "Stumble-2024");
        String token = ada.credentials.key;
        // The stumble screen is built only once the saved preference holds this sign-in's token,
        // so it starts out signed in.
        TestSupport.waitFor(() -> token.equals(SignInTest.userInfo().getString("access_token_key", null)));
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class).setup().get();

        // The drawer's settings list, as its fragment shows it; the last entry signs out.
        DrawerAdapter drawer = new DrawerAdapter(stumble);
        drawer.setItems(DrawerAdapter.DrawerItem.settingsItems);
        // The position is looked up rather than fixed, so the test still finds the sign-out row if
        // settingsItems is reordered.
        int signOut = Arrays.asList(DrawerAdapter.DrawerItem.settingsItems).indexOf(DrawerAdapter.DrawerItem.SIGN_OUT);
        // A parent is passed so the row is inflated with layout parameters, as the list would do;
        // its ripple button carries the click handler.
        View item = drawer.getView(signOut, null, new FrameLayout(stumble));
        item.findViewById(R.id.drawer_ripple_button).performClick();
        // The confirmation opened by the click is the most recently shown dialog; clicking its yes
        // button starts the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_yes).performClick();

        TestSupport.waitFor(() -> !dialog.isShowing());
        Intent next = shadowOf(stumble).getNextStartedActivity();
        // Other activities may be started first, so started intents are skipped until one names
        // ConnectActivity; next ends up null if none does, which the assertion below catches.
        while (next != null && !ConnectActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(stumble).getNextStartedActivity();
        }
        assertNotNull(next);
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the back stack from the signed-in screens is
        // dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(stumble.isFinishing());
        assertNull(Registry.apiClient.loggedInUser);
        TestSupport.waitFor(() -> SignInTest.userInfo().getAll().isEmpty());
        // The stub server changes its state on its own thread, so every read locks the state
        // object.
        synchronized (server.state()) {
            assertFalse(server.state().tokens.containsKey(token));
        }

        // The old session is refused: a call that needs it answers "not signed in".
        Registry.apiClient.loginWithSession("ada", ada.userId, token);
        ApiRequest again = Registry.apiClient.logout(null, null);
        again.awaitCompletion();
        assertEquals(1001, again.error.code);
    }
}
