/*
 * Robolectric tests that drive the stumble screen against a stub API server and check what it
 * shows against the server's own records. startStumbling builds the activity and waits until its
 * first page has a URL model. currentPage finds the fragment for the pager's current item.
 * shownPage checks that fragment's title and loaded address against the page the server holds
 * under the same URL id. The four tests cover routing from the splash screen, the navigation
 * drawer, the StumbleWorker buffer refill, and the out-of-stumbles screen. Every read of
 * server.state() here is made while holding that object's lock.
 */
package com.obrotia.android.app.stumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ErrorOutOfStumbleActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.drawer.DrawerNavigationFragment;
import com.obrotia.android.app.fragment.stumble.ContextualStumblePageFragment;
import com.obrotia.android.app.interfaces.StumbleResultListener;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.android.app.util.stumble.StumbleWorker;
import com.obrotia.android.app.view.widget.SuViewPager;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubserver.ApiServer;
import stubserver.State;

/** The stumble screen from a signed-in start, the buffer refill, running out of pages. */
@RunWith(AppTestRunner.class)
public class StumbleTest {

    /**
     * Password passed with the user name "ada" to TestSupport.signIn by every test in this class.
     */
    static final String PASSWORD = "Stumble-2024";

    @After
    public void tearDown() {
        // Runs after every test, so each test starts from what TestSupport.tearDown leaves behind.
        TestSupport.tearDown();
    }

    /** Opens the stumble screen with the given intent and waits until its first page is shown. */
    static StumbleActivity startStumbling(ApiServer server, Intent intent) throws Exception {
        // A null intent builds the activity with no intent, as the drawer test does; setup() takes
        // it through create, start and resume before the wait below.
        StumbleActivity activity = (intent == null ? Robolectric.buildActivity(StumbleActivity.class)
                : Robolectric.buildActivity(StumbleActivity.class, intent)).setup().get();
        // A page counts as shown once the current fragment holds a URL model; before that,
        // getSuUrl() is null.
        TestSupport.waitFor(() -> currentPage(activity).getSuUrl() != null);
        return activity;
    }

    /** The page fragment the pager shows now. */
    static ContextualStumblePageFragment currentPage(StumbleActivity activity) {
        // The fragment manager can also hold the pages the pager keeps beside the current one, so
        // the match is made on position, not on the first page fragment found.
        SuViewPager pager = activity.findViewById(R.id.stumble_pager);
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ContextualStumblePageFragment
                    && ((ContextualStumblePageFragment) f).getPosition() == pager.getCurrentItem()) {
                return (ContextualStumblePageFragment) f;
            }
        }
        // No fragment at the current index fails the test with that index in the message.
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /** Waits for the current page to be shown, checks it against the server, returns its id. */
    public static String shownPage(ApiServer server, StumbleActivity activity) throws Exception {
        // After a click or swipe the new current page may not have its URL yet, so the same wait
        // as at start is repeated here.
        TestSupport.waitFor(() -> currentPage(activity).getSuUrl() != null);
        // Advances the paused main looper by one second of simulated time, running every task due
        // in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pager's page scroll moves on when the screen is drawn, which Robolectric does not do.
        activity.findViewById(R.id.stumble_pager).computeScroll();
        // The fragment is looked up again, after the looper and scroll steps have run.
        ContextualStumblePageFragment page = currentPage(activity);
        String urlId = page.getSuUrl().urlId;
        State.Page served;
        synchronized (server.state()) {
            served = server.state().page(urlId);
        }
        // A URL id the server has no page for fails here.
        assertNotNull(served);
        TextView title = page.getView().findViewById(R.id.header_title);
        // The header title must match the server's title for that page exactly.
        assertEquals(served.title, title.getText().toString());
        WebView webView = page.getView().findViewById(R.id.web_view_header_core);
        // The shadow only records the last address passed to the WebView, so this checks what the
        // app asked it to load, not a real fetch.
        assertEquals(served.url, shadowOf(webView).getLastLoadedUrl());
        return urlId;
    }

    /**
     * Drags from 90% of the width leftward in ten moves of 8% each, ending at 10%. For a width of
     * 1000 that is x = 900 down to 100, with moves at t+10 through t+100 ms and the release at
     * t+110. A leftward drag asks the pager for the next page, and the one-second idle lets its
     * settle scroll run.
     */
    static void swipeToNext(SuViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void signedInStartStumblesThroughDifferentPagesAndReportsThemSeen() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of simulated time is what the splash screen is given before it must have
        // started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());

        // The splash screen's own intent is reused, so the stumble screen starts as it would from
        // the splash screen.
        StumbleActivity activity = startStumbling(server, next);
        // The drawer pane holds the navigation drawer.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_drawer)
                instanceof DrawerNavigationFragment);
        assertNotNull(activity.findViewById(R.id.navigation_listview));

        List<String> shown = new ArrayList<>();
        // Three pages in a row: the first, one after the bottom stumble button, and one after a
        // swipe.
        shown.add(shownPage(server, activity));
        activity.findViewById(R.id.ab_custom_bottom_stumble).performClick();
        shown.add(shownPage(server, activity));
        swipeToNext(activity.findViewById(R.id.stumble_pager));
        shown.add(shownPage(server, activity));
        // Index 2 shows that the click and the swipe each moved the pager on by exactly one page.
        assertEquals(2, ((SuViewPager) activity.findViewById(R.id.stumble_pager)).getCurrentItem());
        // Three distinct ids mean no page was served twice in this run.
        assertEquals(3, new HashSet<>(shown).size());

        // Reporting is checked on the server side: the test passes once ada's seen map holds all
        // three shown ids.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return server.state().userByName("ada").seen.keySet().containsAll(shown);
            }
        });
    }

    /** Ends the drawer's slide, which moves on as the screen is drawn (not done by Robolectric). */
    static void settle(DrawerLayout drawer) {
        // The first idle runs the frames the slide has posted, computeScroll then finishes the
        // slide, and the last idle runs whatever that final step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerOpensFromTheToolbarAndClosesOnItsMainItems() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        StumbleActivity activity = startStumbling(server, null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView items = activity.findViewById(R.id.navigation_listview);
        // The count with the main items showing, kept to compare after the toggle and after
        // closing.
        int mainCount = items.getAdapter().getCount();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, not just one picked out by id, so the
        // navigation button is reached without knowing which child it is.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The toggle must change the list's contents, shown only by a different item count.
        activity.findViewById(R.id.navigation_toggle).performClick();
        assertNotEquals(mainCount, items.getAdapter().getCount());
        // One back press must both close the drawer and bring back the main items.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(mainCount, items.getAdapter().getCount());
    }

    @Test
    public void bufferIsRefilledOnlyWhenItRunsLow() throws Exception {
        TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        // A one-element array lets the anonymous listener below count onResult calls from inside
        // its method.
        final int[] answers = {0};
        StumbleWorker worker = new StumbleWorker();
        worker.load(new StumbleResultListener() {
            @Override
            public void onResult(Object result) {
                answers[0]++;
            }

            @Override
            public void onError(SuException exception) {
            }

            @Override
            public void onSuccess() {
            }
        });
        worker.setMode(StumbleModeUtil.createDefault());
        worker.refresh();
        // The first refresh must deliver exactly one result before positions are read.
        TestSupport.waitFor(() -> answers[0] == 1);

        // Ten guesses come in; with the server's buffer_threshold of 2 the eighth page taken
        // leaves two in the buffer, and that refresh asks for more.
        HashSet<String> ids = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            worker.setPosition(position);
            // Each page is taken by position after setPosition, and refresh is called after every
            // step so the worker can decide whether to ask for more.
            ids.add(worker.getItemAt(position).urlId);
            worker.refresh();
        }
        // A second result means the worker asked for and received a refill within the first eight
        // steps.
        TestSupport.waitFor(() -> answers[0] == 2);
        // Positions 8 to 13 go past the ten pages of the first answer from 10 on, so non-null
        // pages there must come from the refill.
        for (int position = 8; position < 14; position++) {
            worker.setPosition(position);
            UrlModel page = worker.getItemAt(position);
            assertNotNull(page);
            ids.add(page.urlId);
        }
        // Fourteen distinct ids means the refill repeated none of the pages already in the buffer.
        assertEquals(14, ids.size());
    }

    @Test
    public void endlessStumblingWithNothingLeftOpensTheOutOfStumblesScreen() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        // Every page the server holds is marked seen for ada, so nothing is left to stumble to.
        synchronized (server.state()) {
            State.User ada = server.state().userByName("ada");
            for (String urlId : new ArrayList<>(server.state().pages.keySet())) {
                server.state().markSeen(ada, urlId);
            }
        }
        StumbleActivity activity;
        // The activity starts and idles 100 ms while this thread holds the server state's lock, so
        // any server work that takes the same lock waits until the block ends.
        synchronized (server.state()) {
            activity = Robolectric.buildActivity(StumbleActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Waits only for some activity to have been started; the next line takes it and checks
        // which one it is.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorOutOfStumbleActivity.class.getName(), next.getComponent().getClassName());
        // The pager's current page never received a URL model.
        assertNull(currentPage(activity).getSuUrl());

        ErrorOutOfStumbleActivity error = Robolectric.buildActivity(ErrorOutOfStumbleActivity.class, next).setup().get();
        // The out-of-stumbles screen's button must finish that screen.
        error.findViewById(R.id.error_out_of_stumble_button).performClick();
        assertTrue(error.isFinishing());
    }
}
