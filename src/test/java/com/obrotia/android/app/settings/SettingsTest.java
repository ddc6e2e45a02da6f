/*
 * Checks the push-notification settings screen against the stub server. A signed-in user opens the
 * screen, and openSettings waits until the boxes are enabled. A tap on the followers row flips the
 * box, and the server's push map for that user is then checked. In the second test the server's
 * tokens are emptied first, so the update fails and the box must flip back. A second openSettings
 * stands for a reload of the stored values.
 */
package com.obrotia.android.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.ApiServer;
import stubserver.State;

/** The push-notification settings screen: loaded from the server, each toggle sent back. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** Row of the "new followers" box: the category title, then sharing, comments, followers. */
    private static final int FOLLOWERS_ROW = 3;

    @After
    public void tearDown() {
        // Both tests sign in, so the current-user model is reset along with the shared support
        // state.
        ModelCurrentUser.clearInstance();
        TestSupport.tearDown();
    }

    @Test
    public void togglingASettingReachesTheServerAndSurvivesAReload() throws Exception {
        ApiServer server = TestSupport.server();
        // The user record is fetched before sign-in; its push map is what the app's updates
        // change.
        State.User ada = server.state().userByName("ada");
        TestSupport.signIn("ada", "Stumble-2024");

        PreferenceFragment settings = openSettings();
        CheckBoxPreference followers = followersBox(settings);
        // The server starts with this setting on.
        assertTrue(followers.isChecked());
        // A tap on the list row runs the same preference click path as a real tap, unlike calling
        // setChecked directly.
        clickRow(settings, FOLLOWERS_ROW);
        // The box flips at once, before the server has answered.
        assertFalse(followers.isChecked());
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return Boolean.FALSE.equals(ada.push.get("receive-new-followers"));
            }
        });

        // A new activity loads the values again from the server, so the unchecked box must come
        // from the stored FALSE.
        PreferenceFragment reloaded = openSettings();
        assertFalse(followersBox(reloaded).isChecked());
        // The sharing box stays checked, which shows that only the tapped key was changed.
        assertTrue(((CheckBoxPreference) reloaded.findPreference(
                reloaded.getString(R.string.settings_push_notifications_sharing_key))).isChecked());
        synchronized (server.state()) {
            // Another push key on the server is left at TRUE.
            assertEquals(Boolean.TRUE, ada.push.get("receive-conversation-invite"));
        }
    }

    @Test
    public void aFailedUpdateRevertsTheBox() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada = server.state().userByName("ada");
        TestSupport.signIn("ada", "Stumble-2024");

        PreferenceFragment settings = openSettings();
        CheckBoxPreference followers = followersBox(settings);
        synchronized (server.state()) {
            // With the token store empty, the update sent by the next tap fails.
            server.state().tokens.clear();
        }
        clickRow(settings, FOLLOWERS_ROW);
        // The box still flips right away, as in the success case.
        assertFalse(followers.isChecked());
        // It is then turned back on once the failed response is handled.
        TestSupport.waitFor(followers::isChecked);
        synchronized (server.state()) {
            // The server's value stays at its original TRUE.
            assertEquals(Boolean.TRUE, ada.push.get("receive-new-followers"));
        }
    }

    /** Opens the screen and waits until the server's values are in and the boxes enabled. */
    private static PreferenceFragment openSettings() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        CheckBoxPreference followers = followersBox(settings);
        // The boxes stay disabled until the server's values arrive, so isEnabled tells the load is
        // done.
        TestSupport.waitFor(followers::isEnabled);
        return settings;
    }

    private static CheckBoxPreference followersBox(PreferenceFragment settings) {
        return (CheckBoxPreference) settings.findPreference(
                settings.getString(R.string.settings_push_notifications_followers_key));
    }

    /** A tap on a row of the settings list. */
    private static void clickRow(PreferenceFragment settings, int row) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        // A fresh row view is built for the position, with no view to reuse, and the row number
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
