/*
 * Signs a user in and stumbles one page. It then opens History from the drawer and checks that the
 * page is first in the history grid and opens in the history viewer with its title and URL. Server
 * state is always read inside a block synchronized on the state object, including the snapshot of
 * already seen pages taken before stumbling. showsText searches the view tree for an exact text,
 * and loadedUrl reads a WebView's last loaded URL from its shadow.
 */
package com.obrotia.android.app.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.HistoryActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.activity.view_content.ViewHistoryActivity;
import com.obrotia.android.app.adapters.DrawerAdapter.DrawerItem;
import com.obrotia.android.app.fragment.stumble.ContextualStumbleFragment;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubserver.ApiServer;
import stubserver.State;

/** Stumble history: a page stumbled upon shows in History and opens in the history viewer. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
        // Clears the current-user singleton so the signed-in user does not carry into the next
        // test.
        ModelCurrentUser.clearInstance();
    }

    @Test
    public void stumbledPageShowsInHistoryAndOpens() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");

        Set<String> before;
        synchronized (server.state()) {
            // Copies the seen keys before stumbling so the page shown can be proven new to this
            // user.
            before = new HashSet<>(ada.seen.keySet());
        }

        // Stumble: the first page shows. The server is held while the screen is built, so its
        // pages are laid out before the first answer (as on a device).
        ActivityController<StumbleActivity> controller;
        synchronized (server.state()) {
            controller = Robolectric.buildActivity(StumbleActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StumbleActivity stumble = controller.get();
        ContextualStumbleFragment pages = (ContextualStumbleFragment)
                stumble.getFragmentManager().findFragmentById(R.id.stumble_fragment_container);
        // The first stumble item arrives asynchronously; it is then kept to compare its id, title
        // and URL later.
        TestSupport.waitFor(() -> pages.getStumbleItem(0) != null);
        UrlModel shown = pages.getStumbleItem(0);
        String urlId = shown.urlId;
        assertFalse(before.contains(urlId));
        // Searches the whole decor view for a TextView that shows the page title.
        TestSupport.waitFor(() -> showsText(stumble.getWindow().getDecorView(), shown.title));

        // The drawer's "History" opens the history over the stumble screen.
        ListView drawer = stumble.findViewById(R.id.navigation_listview);
        ListAdapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == DrawerItem.HISTORY) {
                // Clicks the button in a fresh row view from the adapter for the History item.
                items.getView(i, null, drawer).findViewById(R.id.drawer_ripple_button).performClick();
            }
        }
        Intent open = shadowOf(stumble).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        // The stumble screen is paused and stopped, then the test waits until the server records
        // the page as seen before building History.
        controller.pause().stop();
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.seen.containsKey(urlId);
            }
        });

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        GridView grid = history.findViewById(R.id.suListView);
        TestSupport.waitFor(() -> grid.getCount() > 0 && grid.getItemAtPosition(0) != null);
        // The stumbled page must be first in the grid, and the grid must hold one entry per page
        // the server has as seen.
        assertEquals(urlId, ((UrlModel) grid.getItemAtPosition(0)).urlId);
        synchronized (server.state()) {
            assertEquals(ada.seen.size(), grid.getCount());
        }

        // A tap opens that page in the history viewer.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(ViewHistoryActivity.class.getName(), view.getComponent().getClassName());
        ViewHistoryActivity viewer = Robolectric.buildActivity(ViewHistoryActivity.class, view).setup().get();
        assertEquals(shown.title, ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = viewer.findViewById(R.id.stumble_web_view);
        // The viewer loads the page after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Compares with the URL of the stumbled item.
        assertEquals(shown.url, loadedUrl(web));
    }

    private static boolean showsText(View v, String s) {
        // Depth-first search: a TextView matches when its characters equal s exactly, and a
        // ViewGroup's children are searched in order.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String loadedUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }
}
