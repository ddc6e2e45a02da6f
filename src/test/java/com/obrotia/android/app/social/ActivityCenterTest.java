/*
 * Checks the activity center and the share center against the test's API server. Events made by
 * other users must show up in the app as drawer badges, list rows, read marks and follow-backs.
 * Those events are either posted straight to the server with postAs or a raw connection, or
 * written directly into State. startApp launches the app as a signed-in user does, through the
 * splash screen, and returns the stumble screen's controller so a test can drive its lifecycle;
 * ConversationTest reuses startApp and postAs. badge digs the count label out of one laid-out
 * drawer row. Server state is read or changed only while holding the State lock, and TestSupport
 * and FreshProcess are both reset after each test.
 */
package com.obrotia.android.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ActivityCenterActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.ShareCenterActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.stumble.ContextualStumblePageFragment;
import com.obrotia.android.app.model.ModelActivityItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

/**
 * The activity center: what other users do reaches me as rows, counted by the drawer badge until
 * I open the center; a row marks itself read when tapped and can follow the user back.
 */
@RunWith(AppTestRunner.class)
public class ActivityCenterTest {

    /**
     * Both resets run after each test: TestSupport's teardown first, then FreshProcess.reset.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
        FreshProcess.reset();
    }

    /** Another user's request, sent with that user's session straight to the server. */
    static void postAs(String session, String path) throws Exception {
        // A POST without a body, aimed at the API's v2_0 path plus the given path.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/api/v2_0/" + path).openConnection();
        c.setRequestMethod("POST");
        // The session string from State.signIn goes in X-Su-AccessTokenKey, so the server
        // attributes the request to that user.
        c.setRequestProperty("X-Su-AccessTokenKey", session);
        // getResponseCode is what actually sends the request and waits for the reply; any status
        // other than 200 fails the test at once.
        assertEquals(200, c.getResponseCode());
    }

    /** The app's start for a signed-in user: the splash screen routes to the stumble screen. */
    static ActivityController<StumbleActivity> startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Three simulated seconds on the main looper let the splash screen start the stumble
        // screen before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<StumbleActivity> stumble = Robolectric.buildActivity(StumbleActivity.class, next).setup();
        // The splash screen has finished: it goes away once the next screen is up.
        splash.pause().stop().destroy();
        // The controller is returned rather than the activity, so a test can pause, resume or stop
        // the stumble screen later, as the follower test does.
        return stumble;
    }

    /** The badge the drawer adds to a row's container, or null. */
    static TextView badge(StumbleActivity stumble, int row) {
        ListView nav = stumble.findViewById(R.id.navigation_listview);
        // getChildAt counts laid-out rows, so row is a position among visible views, not an
        // adapter index. A row that is not laid out gives null, and so does the method.
        View item = nav.getChildAt(row);
        ViewGroup container = item == null ? null : item.findViewById(R.id.drawer_item_container);
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            // The badge is told apart from the row's other views by being a TextView with no id;
            // the first such child is returned.
            if (container.getChildAt(i) instanceof TextView && container.getChildAt(i).getId() == View.NO_ID) {
                return (TextView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void newFollowerIsCountedListedUnreadMarkedReadAndFollowedBack() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada;
        State.User grace;
        String graceSession;
        // Creates the follower on the server, gives them a display name, and opens a session for
        // them so the follow can be posted as that user.
        synchronized (server.state()) {
            ada = server.state().userByName("ada");
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            grace.name = "Grace Hopper";
            graceSession = server.state().signIn(grace);
        }
        // The follow happens before the app starts, so it is already waiting when the drawer first
        // loads.
        postAs(graceSession, "connection/follow/" + ada.id);
        TestSupport.signIn("ada", "Stumble-2024");

        ActivityController<StumbleActivity> app = startApp();
        StumbleActivity stumble = app.get();
        // The drawer's second row (Activity) counts the new follower.
        TestSupport.waitFor(() -> badge(stumble, 1) != null && badge(stumble, 1).getVisibility() == View.VISIBLE);
        // Exactly one new follower gives the count "1".
        assertEquals("1", badge(stumble, 1).getText().toString());
        // So does the badge on the toolbar's drawer button.
        android.support.v7.widget.Toolbar toolbar = stumble.findViewById(R.id.toolbar);
        // The toolbar's count view is matched by its class's simple name at child index 0, so this
        // relies on that view being inserted first in the toolbar.
        TestSupport.waitFor(() -> toolbar.getChildAt(0).getClass().getSimpleName().equals("NotificationCountTextView")
                && "1".equals(((TextView) toolbar.getChildAt(0)).getText().toString()));

        ListView nav = stumble.findViewById(R.id.navigation_listview);
        // Row 1 of the drawer is the Activity entry; clicking its ripple button starts the
        // activity center.
        nav.getChildAt(1).findViewById(R.id.drawer_ripple_button).performClick();
        Intent open = shadowOf(stumble).getNextStartedActivity();
        assertEquals(ActivityCenterActivity.class.getName(), open.getComponent().getClassName());
        ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class, open).setup().get();
        ListView list = center.findViewById(R.id.suListView);
        // Waits for one item in the adapter and at least one laid-out row, because the row's views
        // are read next.
        TestSupport.waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        ModelActivityItem item = (ModelActivityItem) list.getItemAtPosition(0);
        assertEquals(grace.id, item.getUser().userId);
        assertFalse(item.isRead());
        View row = list.getChildAt(0);
        // The row title is the follow description filled in with the follower's display name, not
        // the username.
        assertEquals(center.getString(R.string.ac_item_follow_description, "Grace Hopper"),
                ((TextView) row.findViewById(R.id.ac_item_name_title)).getText().toString());

        // Having looked, the drawer no longer counts it.
        app.pause().resume();
        // The stumble screen is paused and resumed so it refreshes its badge, which must then stop
        // being visible.
        TestSupport.waitFor(() -> badge(stumble, 1).getVisibility() != View.VISIBLE);

        // Tapping the row marks it read on the server and opens the follower's profile.
        row.findViewById(R.id.ac_item_action_click).performClick();
        // The item's own read flag is watched first; the server's copy is then checked under the
        // lock.
        TestSupport.waitFor(() -> item.isRead());
        synchronized (server.state()) {
            assertTrue(ada.activities.get(0).read);
        }
        // The same tap that marked the item read also started the follower's profile.
        Intent profile = shadowOf(center).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Follow back from the row.
        View follow = row.findViewById(R.id.ac_item_action_follow);
        // The follow-back button must be showing on the row before it is used.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // Polls the server until the signed-in user's following set holds the follower's id.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.following.contains(grace.id);
            }
        });
        // Waits for any toast, then checks that it is the follow success text with the display
        // name.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(center.getString(R.string.notification_follow_success, "Grace Hopper"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ApiServer server = TestSupport.server();
        synchronized (server.state()) {
            State st = server.state();
            State.User ada = st.userByName("ada");
            // Gives the user 25 followers, each with its own follow activity, so the center has
            // more items than fit on one page. The test expects a first page of 20.
            for (int i = 0; i < 25; i++) {
                State.User fan = st.newUser("fan" + i, "fan" + i + "@mail.service.example", "Stumble-2024");
                st.follow(fan, ada);
                st.addActivity(ada, "follow", "follow", fan, null, "fan" + i + " is now following you", null);
            }
        }
        TestSupport.signIn("ada", "Stumble-2024");
        // A phone's list is in touch mode: it starts at its top instead of following a selection.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.suListView);
        // Scrolled to the end once, as soon as the first page shows, while its count resets still run.
        TestSupport.stepUntil(() -> list.getCount() == 20);
        // With touch mode on, the list must still sit at its top once the first page is in.
        assertEquals(0, list.getFirstVisiblePosition());
        // Asking for position getCount(), one past the last row, scrolls the list to its end. The
        // test expects that scroll to fetch the remaining 5 of the 25 items.
        list.setSelection(list.getCount());
        TestSupport.waitFor(() -> list.getCount() == 25);
        // Collecting the item ids in a set shows the second page repeated nothing: 25 distinct ids
        // for 25 rows.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((ModelActivityItem) list.getItemAtPosition(i)).getItemId());
        }
        assertEquals(25, ids.size());
    }

    @Test
    public void aCommentRowInTheShareCenterShowsItsPageOnTheStumbleScreen() throws Exception {
        ApiServer server = TestSupport.server();
        String conversationId;
        String linusSession;
        // Builds a conversation about page 2005 started by the first user, with its create event,
        // adds the second user as a participant, and opens a session for that second user.
        synchronized (server.state()) {
            State st = server.state();
            State.Conversation c = st.newConversation(st.userByName("ada"), "url", "2005");
            st.addEvent(c, "create", "Bread!", st.addParticipant(c, st.userByName("ada"), null, null));
            st.addParticipant(c, st.userByName("linus"), null, null);
            conversationId = c.id;
            linusSession = st.signIn(st.userByName("linus"));
        }
        // The comment goes to the conversation service's own endpoint, with the message passed as
        // a query parameter and the second user's session in the header.
        HttpURLConnection comment = (HttpURLConnection) new URL("https://svc.service.example/convo/conversations/"
                + conversationId + "/comments?message=Yum").openConnection();
        comment.setRequestMethod("POST");
        comment.setRequestProperty("X-Su-AccessTokenKey", linusSession);
        assertEquals(200, comment.getResponseCode());
        TestSupport.signIn("ada", "Stumble-2024");

        StumbleActivity stumble = startApp().get();
        ListView nav = stumble.findViewById(R.id.navigation_listview);
        // The drawer rows must be laid out before row 0 can be clicked.
        TestSupport.waitFor(() -> nav.getChildCount() > 0);
        nav.getChildAt(0).findViewById(R.id.drawer_ripple_button).performClick();
        // Row 0 opens the share center for a result; this call returns the intent together with
        // the request, so the result can be handed back later.
        ShadowActivity.IntentForResult open = shadowOf(stumble).getNextStartedActivityForResult();
        assertEquals(ShareCenterActivity.class.getName(), open.intent.getComponent().getClassName());
        ShareCenterActivity center = Robolectric.buildActivity(ShareCenterActivity.class, open.intent).setup().get();
        ListView list = center.findViewById(R.id.suListView);
        // One item and one laid-out row are needed before the row's message text is read.
        TestSupport.waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        assertEquals("Yum", ((TextView) list.getChildAt(0).findViewById(R.id.ac_item_name_message)).getText().toString());
        list.getChildAt(0).findViewById(R.id.ac_item_action_click).performClick();
        assertTrue(center.isFinishing());
        // Tapping the row closes the center with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
        // The center's result code and intent are passed to the stumble screen by hand with
        // receiveResult, matched to the original request by its intent.
        shadowOf(stumble).receiveResult(open.intent, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        // The page counts as shown once any fragment is a ContextualStumblePageFragment whose url
        // id is 2005; fragments that have no url yet are skipped.
        TestSupport.waitFor(() -> {
            for (Fragment f : stumble.getFragmentManager().getFragments()) {
                if (f instanceof ContextualStumblePageFragment && ((ContextualStumblePageFragment) f).getSuUrl() != null
                        && "2005".equals(((ContextualStumblePageFragment) f).getSuUrl().urlId)) {
                    return true;
                }
            }
            return false;
        });
    }
}
