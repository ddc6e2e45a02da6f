/*
 * Signs a user in, builds the stumble screen and walks its navigation drawer. The header opens the
 * profile, each main row starts its screen, and the toggle swaps in the settings rows. The
 * profile-photo row uploads a picked picture, and sign-out ends the session on the server. A
 * second test checks that destroying one stumble screen and building another leaves the listener
 * counts of three activity counters unchanged. tap finds a row by its DrawerItem and clicks it,
 * and opened pops the next started intent and checks its target, so each tap that starts a screen
 * is paired with one opened call to keep that queue in step.
 */
package com.obrotia.android.app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ActivityCenterActivity;
import com.obrotia.android.app.activity.HelpActivity;
import com.obrotia.android.app.activity.HistoryActivity;
import com.obrotia.android.app.activity.LikesActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.RecommendedTabActivity;
import com.obrotia.android.app.activity.SettingsActivity;
import com.obrotia.android.app.activity.ShareCenterActivity;
import com.obrotia.android.app.activity.StumblersTabActivity;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.activity.UserListTabActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.interests.AddMoreInterestsActivity;
import com.obrotia.android.app.activity.stumble.NavigationActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.DrawerAdapter.DrawerItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.activity.UserActivityManager;
import com.obrotia.api.ApiEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.State;

/** The stumble screen's navigation drawer: its header and each screen it names. */
@RunWith(AppTestRunner.class)
public class DrawerTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
        // Also clears the current-user singleton so nothing set during this test's sign-in carries
        // into the next one.
        ModelCurrentUser.clearInstance();
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class).setup().get();
        ListView list = stumble.findViewById(R.id.navigation_listview);

        // The header shows the signed-in user and opens her profile.
        TextView name = stumble.findViewById(R.id.navigation_profile_name);
        // The header name fills in asynchronously after the screen is built, so the test waits for
        // it before clicking.
        TestSupport.waitFor(() -> "Ada Lovell".equals(name.getText().toString()));
        name.performClick();
        Intent profile = opened(stumble, ProfileActivity.class);
        assertEquals(ada.id, profile.getIntExtra(ProfileActivity.KEY_USER_ID, -1));

        // LinkedHashMap keeps insertion order, so rows are tapped in this order and a failure
        // names the first screen that broke.
        Map<DrawerItem, Class<? extends Activity>> main = new LinkedHashMap<>();
        main.put(DrawerItem.SHARES, ShareCenterActivity.class);
        main.put(DrawerItem.ACTIVITY, ActivityCenterActivity.class);
        main.put(DrawerItem.LIKES, LikesActivity.class);
        main.put(DrawerItem.LISTS, UserListTabActivity.class);
        main.put(DrawerItem.STUMBLERS, StumblersTabActivity.class);
        main.put(DrawerItem.ADD_INTERESTS, AddMoreInterestsActivity.class);
        main.put(DrawerItem.SUBMIT_CONTENT, SubmitPageActivity.class);
        main.put(DrawerItem.DISCOVER_LISTS, RecommendedTabActivity.class);
        main.put(DrawerItem.HISTORY, HistoryActivity.class);
        for (Map.Entry<DrawerItem, Class<? extends Activity>> e : main.entrySet()) {
            tap(list, e.getKey());
            Intent started = opened(stumble, e.getValue());
            // Only the SHARES row is checked for the request code it was started for a result
            // with.
            if (e.getKey() == DrawerItem.SHARES) {
                assertEquals(NavigationActivity.SHARE_CENTER_REQUEST_CODE,
                        shadowOf(stumble).getNextStartedActivityForResult().requestCode);
            }
            // Each target screen is built from the intent the drawer started and must still be
            // running after setup; the item name is the failure message.
            Activity screen = Robolectric.buildActivity(e.getValue(), started).setup().get();
            assertFalse(e.getKey().name(), screen.isFinishing());
        }

        // The caret switches to the settings items.
        stumble.findViewById(R.id.navigation_toggle).performClick();
        // After the toggle the adapter holds the settings items, so its row count equals
        // DrawerItem.settingsItems.length.
        assertEquals(DrawerItem.settingsItems.length, list.getAdapter().getCount());
        Map<DrawerItem, Class<? extends Activity>> settings = new LinkedHashMap<>();
        settings.put(DrawerItem.SETTINGS, SettingsActivity.class);
        settings.put(DrawerItem.HELP, HelpActivity.class);
        for (Map.Entry<DrawerItem, Class<? extends Activity>> e : settings.entrySet()) {
            tap(list, e.getKey());
            Activity screen = Robolectric.buildActivity(e.getValue(), opened(stumble, e.getValue())).setup().get();
            assertFalse(e.getKey().name(), screen.isFinishing());
        }

        // Profile photo: the photo chooser; a picture from the gallery becomes the header's photo.
        tap(list, DrawerItem.EDIT_PROFILE);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        assertEquals(stumble.getString(R.string.menu_upload_profile_picture_title),
                shadowOf(chooser).getTitle().toString());
        // Item 1 of the chooser is expected to start an ACTION_PICK request for a result, read
        // next.
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(stumble).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Empties the started-activity queue so the pick request is not returned by a later opened
        // call.
        shadowOf(stumble).clearNextStartedActivities();
        Uri picture = Uri.parse("content://media/external/images/media/9");
        // Registers a 48x30 PNG for the picked URI, so reading that URI through the activity's
        // content resolver yields these bytes.
        shadowOf(stumble.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(48, 30)));
        shadowOf(stumble).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Server state is read under its own lock; the wait ends once the server records the
        // user's photo version as 1.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.photoVersion == 1;
            }
        });
        ImageView photo = stumble.findViewById(R.id.navigation_profile_photo);
        // The header image is matched by its intrinsic width of 48, the width of the generated
        // PNG.
        TestSupport.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 48);

        // Sign out: confirmed, the session ends on the server and the connect screen opens.
        tap(list, DrawerItem.SIGN_OUT);
        Dialog signOut = ShadowDialog.getLatestDialog();
        assertTrue(signOut.isShowing());
        signOut.findViewById(R.id.dialog_yes).performClick();
        // Sign-out completes asynchronously; peek waits without taking the intent that opened
        // reads next.
        TestSupport.waitFor(() -> shadowOf(stumble).peekNextStartedActivity() != null);
        Intent connect = opened(stumble, ConnectActivity.class);
        // The connect intent must carry FLAG_ACTIVITY_CLEAR_TASK, and the stumble screen must be
        // finishing.
        assertTrue((connect.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(stumble.isFinishing());
        synchronized (server.state()) {
            // No token left in the server state maps to the user's id, so none of that user's
            // sessions remains.
            assertFalse(server.state().tokens.containsValue(ada.id));
        }
    }

    @Test
    public void aClosedStumbleScreensDrawerNoLongerListensToTheCounters() throws Exception {
        TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        ActivityController<StumbleActivity> first = Robolectric.buildActivity(StumbleActivity.class).setup();
        // Counts are taken with the first screen alive, then again after it is destroyed and a
        // second is built; equal lists mean the first screen's listeners were removed on destroy.
        List<Integer> listening = listenerCounts();
        first.pause().stop().destroy();
        Robolectric.buildActivity(StumbleActivity.class).setup();
        assertEquals(listening, listenerCounts());
    }

    /** How many listeners each of the drawer's three activity counters holds. */
    private static List<Integer> listenerCounts() {
        List<Integer> counts = new ArrayList<>();
        // The three keys pick the counters through UserActivityManager.getInstance; the first key
        // comes from ApiEndpoints.getFeatureList(), the other two are literals.
        for (String key : new String[] {ApiEndpoints.getFeatureList(), "share,conversation", "follow"}) {
            // listeners is a private field read by reflection, so renaming it breaks this helper
            // only at run time.
            counts.add(((List<?>) ReflectionHelpers.getField(UserActivityManager.getInstance(key), "listeners")).size());
        }
        return counts;
    }

    private static byte[] png(int width, int height) {
        // Builds an ARGB_8888 bitmap of the given size and compresses it to PNG; the quality of
        // 100 has no effect because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the drawer row of that item, through the row the drawer's adapter draws. */
    private static void tap(ListView list, DrawerItem item) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the DrawerItem the adapter returns, and the click
            // goes to a fresh view from getView, so the row need not be laid out on screen.
            if (adapter.getItem(i) == item) {
                adapter.getView(i, null, list).findViewById(R.id.drawer_ripple_button).performClick();
                TestSupport.waitFor(() -> true);
                return;
            }
        }
        // Fails when the current adapter has no such row, for example a settings item while the
        // main items show.
        throw new AssertionError("no row for " + item);
    }

    private static Intent opened(Activity host, Class<? extends Activity> screen) {
        // Pops the next started intent and checks its component; null means the last tap started
        // nothing.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
