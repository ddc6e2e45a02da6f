/*
 * Covers profiles and the people tabs against the stub API server. seedGrace adds a second user
 * who follows the signed-in user and likes page 2004, then signs in. Tests open
 * StumblersTabActivity or ProfileActivity from intents carrying a user id and tap rows, follow
 * buttons, menus and gallery results. They then check both the server's State and what the screens
 * show. The helpers find views by visible text, climb to clickable containers, read fragment
 * badges and build PNG bytes for uploads. Server State is always read under its own lock, and the
 * shared current-user holder is cleared after each test.
 */
package com.obrotia.android.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.StumblersTabActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.list.StumblersFollowingsFragment;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.api.objects.SuStumbleMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Profiles and the people tabs: following someone from the people tab, its failure, and the
 * profile photo picked from the gallery.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        // TestSupport state is reset first; the current-user holder is cleared separately because
        // it is not part of that reset.
        TestSupport.tearDown();
        // The follow state lives in a process-wide holder, as sign-out leaves it.
        ModelCurrentUser.clearInstance();
    }

    /** grace follows ada and likes a page; ada signs in. */
    private static State.User seedGrace(ApiServer server) throws Exception {
        // The new user is created, made a follower and given a rating all under one lock, so the
        // server never exposes a half-seeded user.
        State.User grace;
        synchronized (server.state()) {
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            server.state().follow(grace, server.state().userByName("ada"));
            // The rated page id 2004 is the id that the likes stumble intents are later expected
            // to carry.
            server.state().rate(grace, "2004", 1, 0, System.currentTimeMillis());
        }
        TestSupport.signIn("ada", "Stumble-2024");
        return grace;
    }

    @Test
    public void followFromPeopleTab() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace = seedGrace(server);
        State.User ada = server.state().userByName("ada");

        // My people tabs (the drawer's and the profile's "People"), grace among my followers.
        ActivityController<StumblersTabActivity> peopleController =
                Robolectric.buildActivity(StumblersTabActivity.class, tabIntent(ada.id)).setup();
        // The controller is kept so the tab activity can later be taken through a pause and resume
        // cycle.
        StumblersTabActivity people = peopleController.get();
        ProfileActivity profile = openProfileFromGrid(people, "grace");
        // The connections badge is polled because profile counts load asynchronously; "1" is the
        // seeded user's count before the follow.
        TestSupport.waitFor(() -> "1".equals(badge(profile, R.id.profile_fragment_connections)));
        View follow = fragmentView(profile, R.id.profile_fragment_follow);
        // Before following, the fragment's text1 label is visible and its text2 label is not yet
        // asserted.
        assertEquals(View.VISIBLE, follow.findViewById(android.R.id.text1).getVisibility());

        // button1 is the follow button; the server change is then polled on the signed-in user's
        // following list.
        follow.findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.following.contains(grace.id);
            }
        });
        synchronized (server.state()) {
            assertTrue(grace.followers.contains(ada.id));
        }
        // The app confirms the follow with a toast naming the followed user.
        TestSupport.waitFor(() -> "You are now following grace".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsText(follow, "Unfollow"));
        // After the follow, the fragment shows its second label as well.
        assertEquals(View.VISIBLE, follow.findViewById(android.R.id.text2).getVisibility());

        // Back on my people tab, my following list holds grace.
        peopleController.pause().stop().restart().start().resume();
        // After the lifecycle cycle the following fragment is fetched again and polled, because
        // its list reloads on return.
        StumblersFollowingsFragment following = fragmentOf(people, StumblersFollowingsFragment.class);
        TestSupport.waitFor(() -> findText(following.getView(), "grace") != null);

        // Her profile, opened again, counts one more follower; mine one more followed.
        ProfileActivity again = openProfileFromGrid(people, "grace");
        // The follow raises the other user's connections badge from 1 to 2.
        TestSupport.waitFor(() -> "2".equals(badge(again, R.id.profile_fragment_connections)));
        Intent mine = new Intent();
        mine.putExtra(ProfileActivity.KEY_USER_ID, ada.id);
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, mine).setup().get();
        // followers linus and grace, following linus and now grace
        TestSupport.waitFor(() -> "4".equals(badge(own, R.id.profile_fragment_connections)));
        // On one's own profile the follow fragment is hidden.
        assertEquals(View.GONE, fragmentView(own, R.id.profile_fragment_follow).getVisibility());
    }

    @Test
    public void unfollowAndRefusedFollow() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace = seedGrace(server);
        State.User ada = server.state().userByName("ada");
        Intent intent = new Intent();
        intent.putExtra(ProfileActivity.KEY_USER_ID, grace.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "1".equals(badge(profile, R.id.profile_fragment_connections)));
        // The same button view is reused for every tap below, so each check reads its current
        // label.
        View button = fragmentView(profile, R.id.profile_fragment_follow).findViewById(android.R.id.button1);

        // A second tap unfollows.
        button.performClick();
        // The first tap follows; the unfollow check comes only after this state is confirmed on
        // the server.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.following.contains(grace.id);
            }
        });
        TestSupport.waitFor(() -> "You are now following grace".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsText(button, "Unfollow"));
        button.performClick();
        // An unfollow must remove the link on both sides: from the user's following list and from
        // the other user's followers.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return !ada.following.contains(grace.id) && !grace.followers.contains(ada.id);
            }
        });
        TestSupport.waitFor(() -> "You are no longer following grace".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsText(button, "Follow"));

        // The server refuses (the account is gone): the button goes back to "Follow", with the
        // server's message.
        synchronized (server.state()) {
            // Removing the user from the server makes the next follow request fail.
            server.state().users.remove(grace.id);
        }
        button.performClick();
        // The label flips to "Unfollow" at once, before the server answers; the later poll shows
        // it reverting.
        assertTrue(showsText(button, "Unfollow"));
        // The expected toast is built from the removed user's id; for an id of 7 it would read
        // "User 7 not found".
        String refused = "User " + grace.id + " not found";
        TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> showsText(button, "Follow"));
    }

    @Test
    public void profileStumblesThatUsersLikes() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace = seedGrace(server);
        State.User linus = server.state().userByName("linus");
        Intent intent = new Intent();
        intent.putExtra(ProfileActivity.KEY_USER_ID, grace.id);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = controller.get();

        // Her recent likes, and "Stumble likes": both stumble through her likes.
        TestSupport.waitFor(() -> findText(profile.getWindow().getDecorView(), "Jupiter's moons, explained") != null);
        // The recent-likes entry is looked up again after the poll, because the lambda's result is
        // only a boolean.
        View recent = findText(profile.getWindow().getDecorView(), "Jupiter's moons, explained");
        // The liked item's enclosing AdapterView is needed because an item click goes through
        // performItemClick, not through the view.
        android.widget.AdapterView<?> strip = parentList(recent);
        // Clicking position 0 stands for tapping the first recent like.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        assertStumblesLikes(shadowOf(profile).getNextStartedActivity(), grace.id, "2004");
        profile.findViewById(R.id.profile_fragment_stumble_likes).performClick();
        assertStumblesLikes(shadowOf(profile).getNextStartedActivity(), grace.id, "2004");

        // A notification for another user, delivered to the open screen, opens that user's profile.
        Intent other = new Intent();
        other.putExtra(ProfileActivity.KEY_USER_ID, linus.id);
        other.putExtra(ProfileActivity.KEY_USER_NAME, "linus");
        // newIntent delivers the intent to the already open screen; for a different user the
        // screen starts a fresh ProfileActivity, read next.
        controller.newIntent(other);
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(linus.id, restart.getIntExtra(ProfileActivity.KEY_USER_ID, -1));
    }

    /**
     * A likes stumble must open StumbleActivity at the given page, with a mode of type 7 whose
     * range holds the profile owner's user id.
     */
    private static void assertStumblesLikes(Intent stumble, int userId, String urlId) {
        assertEquals(StumbleActivity.class.getName(), stumble.getComponent().getClassName());
        assertEquals(urlId, stumble.getStringExtra(StumbleActivity.KEY_URL_ID));
        SuStumbleMode mode = (SuStumbleMode) stumble.getSerializableExtra(StumbleActivity.KEY_STUMBLE_MODE);
        assertEquals(7, mode.type);
        assertEquals(userId, mode.range);
    }

    /**
     * Climbs parents until it reaches an AdapterView. If none is found, the walk reaches a parent
     * that is not a View and the cast fails.
     */
    private static android.widget.AdapterView<?> parentList(View v) {
        while (!(v instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return (android.widget.AdapterView<?>) v;
    }

    @Test
    public void galleryPhotoIsUploaded() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");
        Intent intent = new Intent();
        intent.putExtra(ProfileActivity.KEY_USER_ID, ada.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "Ada Lovell".equals(text(profile, R.id.profile_name)));

        // Menu → "Choose from library" → the gallery answers with a picture.
        android.support.v7.widget.Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_edit_profile_photo));
        // Clicking the menu item opens a choice dialog; item 1 is "Choose from library", which
        // starts the gallery pick.
        shadowOf(profile).clickMenuItem(R.id.menu_edit_profile_photo);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is started with request code 12, the same code the other test passes to
        // onActivityResult.
        assertEquals(12, pick.requestCode);

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes the shadow content resolver return the generated PNG bytes
        // for that URI.
        shadowOf(profile.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(png(60, 40)));
        // Returning RESULT_OK with the URI as data makes the activity read the picture and upload
        // it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // photoVersion reaching 1 signals that the server stored exactly one upload.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.photoVersion == 1;
            }
        });
        // The upload is Base64 text; decoding it and checking 60x40 proves the picture was sent at
        // its original size.
        byte[] sent = Base64.decode(ada.photo, Base64.DEFAULT);
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(60, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        ImageView header = profile.findViewById(R.id.profile_header_background);
        // The header is polled until it shows a drawable 60 wide, meaning the uploaded picture is
        // displayed.
        TestSupport.waitFor(() -> header.getDrawable() != null
                && header.getDrawable().getIntrinsicWidth() == 60);
    }

    @Test
    public void refusedUploadShowsTheError() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");
        Intent intent = new Intent();
        intent.putExtra(ProfileActivity.KEY_USER_ID, ada.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "Ada Lovell".equals(text(profile, R.id.profile_name)));

        // Nothing picked: nothing happens.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // A cancelled result and an OK result with no data must both do nothing; the latest dialog
        // staying the same shows no new loading dialog opened.
        profile.onActivityResult(12, Activity.RESULT_CANCELED, null);
        profile.onActivityResult(12, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> true);
        assertEquals(loading, ShadowDialog.getLatestDialog());

        // The session is gone on the server: the upload is refused and the reason shown.
        synchronized (server.state()) {
            // Clearing the server's tokens invalidates the session, so the upload that follows is
            // refused.
            server.state().tokens.clear();
        }
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(profile.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(png(60, 40)));
        profile.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(picture));
        // The server's refusal reason is shown as a toast.
        TestSupport.waitFor(() -> "Sign-in required".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state()) {
            // The refused upload must leave the stored photo version at 0.
            assertEquals(0, ada.photoVersion);
        }
        ImageView header = profile.findViewById(R.id.profile_header_background);
        // The header must not show the 60-wide picture after a refused upload.
        assertFalse(header.getDrawable() != null && header.getDrawable().getIntrinsicWidth() == 60);
    }

    /**
     * Builds a solid-colour bitmap of the given size and encodes it as PNG; quality 100 is ignored
     * for PNG, which is lossless.
     */
    private static byte[] png(int width, int height) {
        Bitmap chosen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        chosen.eraseColor(0xFF2E86AB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chosen.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    // ______ helpers ______

    private static Intent tabIntent(int userId) {
        Intent intent = new Intent();
        // The user id goes under the full extra key that the tab activity reads, spelled out as a
        // literal here.
        intent.putExtra("com.obrotia.android.app.activity.BaseTabActivity.KEY_USER_ID", userId);
        return intent;
    }

    /** Taps the person shown under that name and opens the profile it starts. */
    private static ProfileActivity openProfileFromGrid(Activity host, String name) throws Exception {
        // Finds the visible label, then climbs to the enclosing view with id container, which is
        // the view that handles the click.
        TestSupport.waitFor(() -> findText(host.getWindow().getDecorView(), name) != null);
        View row = findText(host.getWindow().getDecorView(), name);
        while (row.getId() != R.id.container) {
            row = (View) row.getParent();
        }
        row.performClick();
        // peek leaves the intent queued until the poll succeeds; get then removes it.
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
    }

    /**
     * Returns the first of the activity's fragments of the given type and throws AssertionError
     * when there is none.
     */
    private static <T> T fragmentOf(BaseActivity activity, Class<T> type) {
        for (Fragment f : activity.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View fragmentView(Activity a, int fragmentId) {
        return a.getFragmentManager().findFragmentById(fragmentId).getView();
    }

    /**
     * Reads the badge text inside the given fragment's view, or null when the fragment has no
     * badge view.
     */
    private static String badge(Activity a, int fragmentId) {
        return text(fragmentView(a, fragmentId), R.id.profile_button_badge);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns null rather than throwing when no view has that id.
     */
    private static String text(View root, int id) {
        TextView t = root.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** True when a visible label under the view reads the text. */
    private static boolean showsText(View root, String s) {
        // Searches from getRootView, so a matching visible label anywhere in the window counts,
        // not only one under the given view.
        TextView t = findText(root.getRootView(), s);
        return t != null && t.getVisibility() == View.VISIBLE;
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the string exactly,
     * case included. Any view that is not VISIBLE is skipped along with all its children, so
     * hidden labels never match.
     */
    private static TextView findText(View v, String s) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
