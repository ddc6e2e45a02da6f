/*
 * Opens the stumble screen on a page given by id, taps that page's likes count and checks the
 * likers panel. It checks the title, the discoverer with a follow button, the list of likers, a
 * liker row that opens a profile, and the close button that removes the panel. Before signing in,
 * the test removes the follow between the signed-in user and the discoverer, so the follow button
 * must show and the new follow can be checked on the server. findText returns the first TextView
 * in depth-first order whose text equals a string; the test uses it to find the page and the liker
 * row.
 */
package com.obrotia.android.app.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.model.ModelCurrentUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

/** A page's likers, opened from the likes count on the stumbled page. */
@RunWith(AppTestRunner.class)
public class LikersTest {

    /**
     * The title that page 2009 must show; it also anchors that page's header in the view tree.
     */
    private static final String REGEX = "Learn regular expressions in ten minutes";

    @After
    public void tearDown() {
        TestSupport.tearDown();
        ModelCurrentUser.clearInstance();
    }

    @Test
    public void likersOfTheStumbledPage() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada;
        State.User linus;
        synchronized (server.state()) {
            ada = server.state().userByName("ada");
            linus = server.state().userByName("linus");
            // linus found the page and liked it; ada does not follow him yet.
            server.state().unfollow(ada, linus);
        }
        TestSupport.signIn("ada", "Stumble-2024");

        Intent intent = new Intent();
        // Starts the stumble screen with a page id in KEY_URL_ID; the test then waits for that
        // page's title.
        intent.putExtra(StumbleActivity.KEY_URL_ID, "2009");
        StumbleActivity stumble;
        // Held while the screen is built, so its pages are laid out before the first answer (as
        // on a device, where the answer takes longer than the layout).
        synchronized (server.state()) {
            stumble = Robolectric.buildActivity(StumbleActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = stumble.getWindow().getDecorView();
        TestSupport.waitFor(() -> findText(root, REGEX) != null);
        // The likes count is found through the title's parent, so the header_likes view belongs to
        // this page's header.
        TextView likes = ((View) findText(root, REGEX).getParent()).findViewById(R.id.header_likes);
        // One like is expected, matching the single liker listed below.
        assertEquals("1", likes.getText().toString());
        likes.performClick();

        // The panel: the page, its discoverer, its likers.
        TestSupport.waitFor(() -> root.findViewById(R.id.fragment_stumble_likers__title) != null);
        // The panel is taken as the title's grandparent, and later lookups are scoped to it.
        View panel = (View) root.findViewById(R.id.fragment_stumble_likers__title).getParent().getParent();
        TextView title = panel.findViewById(R.id.fragment_stumble_likers__title);
        // The header is filled when the page's answer comes.
        TestSupport.waitFor(() -> REGEX.contentEquals(title.getText()));
        View discoverer = panel.findViewById(R.id.fragment_stumble_likers__discoverer_container);
        TestSupport.waitFor(() -> discoverer.getVisibility() == View.VISIBLE);
        assertEquals("Linus Berg", ((TextView) panel.findViewById(R.id.fragment_stumble_likers__discoverer_name)).getText().toString());
        View likers = panel.findViewById(R.id.suListView);
        TestSupport.waitFor(() -> findText(likers, "Linus Berg") != null);

        // Follow the discoverer from the panel.
        View follow = panel.findViewById(R.id.fragment_stumble_likers__discoverer_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // After the tap the follow button hides and the unfollow button shows; the follow is then
        // checked on the server under its lock.
        follow.performClick();
        TestSupport.waitFor(() -> follow.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fragment_stumble_likers__discoverer_unfollow).getVisibility());
        synchronized (server.state()) {
            assertEquals(true, ada.following.contains(linus.id));
        }

        // A liker opens their profile.
        View row = findText(likers, "Linus Berg");
        // Climbs from the matched name to the nearest ancestor with id container, the row that
        // takes the click; if no ancestor has that id, the loop ends in a NullPointerException.
        while (row.getId() != R.id.container) {
            row = (View) row.getParent();
        }
        row.performClick();
        // peek waits without taking the intent, which getNextStartedActivity then reads.
        TestSupport.waitFor(() -> shadowOf(stumble).peekNextStartedActivity() != null);
        Intent profile = shadowOf(stumble).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(linus.id, profile.getIntExtra(ProfileActivity.KEY_USER_ID, -1));

        // Closing takes the panel away.
        panel.findViewById(R.id.fragment_stumble_likers__close).performClick();
        // Once closed, the panel's views are gone from the tree while the page title still shows.
        TestSupport.waitFor(() -> root.findViewById(R.id.fragment_stumble_likers__title) == null);
        assertNotNull(findText(root, REGEX));
        assertNull(root.findViewById(R.id.fragment_stumble_likers__discoverer_follow));
    }

    private static TextView findText(View v, String s) {
        // Matches on the TextView's characters, so styled text with the same content still
        // matches.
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
