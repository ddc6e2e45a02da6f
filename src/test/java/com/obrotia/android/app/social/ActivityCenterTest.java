package com.obrotia.android.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.model.ModelActivityItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Another user's request, sent with that user's session straight to the server. */
    static void postAs(String session, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/api/v2_0/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Su-AccessTokenKey", session);
        assertEquals(200, c.getResponseCode());
    }

    /** The app's start for a signed-in user: the splash screen routes to the stumble screen. */
    static ActivityController<StumbleActivity> startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StumbleActivity.class, next).setup();
    }

    /** The badge the drawer adds to a row's container, or null. */
    static TextView badge(StumbleActivity stumble, int row) {
        ListView nav = stumble.findViewById(R.id.navigation_listview);
        View item = nav.getChildAt(row);
        ViewGroup container = item == null ? null : item.findViewById(R.id.drawer_item_container);
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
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
        synchronized (server.state()) {
            ada = server.state().userByName("ada");
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            grace.name = "Grace Hopper";
            graceSession = server.state().signIn(grace);
        }
        postAs(graceSession, "connection/follow/" + ada.id);
        TestSupport.signIn("ada", "Stumble-2024");

        ActivityController<StumbleActivity> app = startApp();
        StumbleActivity stumble = app.get();
        // The drawer's second row (Activity) counts the new follower.
        TestSupport.waitFor(() -> badge(stumble, 1) != null && badge(stumble, 1).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(stumble, 1).getText().toString());

        ListView nav = stumble.findViewById(R.id.navigation_listview);
        nav.getChildAt(1).findViewById(R.id.drawer_ripple_button).performClick();
        Intent open = shadowOf(stumble).getNextStartedActivity();
        assertEquals(ActivityCenterActivity.class.getName(), open.getComponent().getClassName());
        ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class, open).setup().get();
        ListView list = center.findViewById(R.id.suListView);
        TestSupport.waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        ModelActivityItem item = (ModelActivityItem) list.getItemAtPosition(0);
        assertEquals(grace.id, item.getUser().userId);
        assertFalse(item.isRead());
        View row = list.getChildAt(0);
        assertEquals(center.getString(R.string.ac_item_follow_description, "Grace Hopper"),
                ((TextView) row.findViewById(R.id.ac_item_name_title)).getText().toString());

        // Having looked, the drawer no longer counts it.
        app.pause().resume();
        TestSupport.waitFor(() -> badge(stumble, 1).getVisibility() != View.VISIBLE);

        // Tapping the row marks it read on the server and opens the follower's profile.
        row.findViewById(R.id.ac_item_action_click).performClick();
        TestSupport.waitFor(() -> item.isRead());
        synchronized (server.state()) {
            assertTrue(ada.activities.get(0).read);
        }
        Intent profile = shadowOf(center).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Follow back from the row.
        View follow = row.findViewById(R.id.ac_item_action_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.following.contains(grace.id);
            }
        });
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(center.getString(R.string.notification_follow_success, "Grace Hopper"), ShadowToast.getTextOfLatestToast());
    }
}
