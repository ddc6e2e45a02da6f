/*
 * Drives the mode switcher under Robolectric against the stub API server. Each test signs in and
 * lets the splash screen forward to the stumble screen, then opens the switcher by clicking the
 * toolbar title. It then taps a search result, a header card, an interest row, a popular-interest
 * checkbox or the see-more toggle. Where the tap starts a new StumbleActivity, the test builds it
 * from the started intent and checks its ContextualStumbleFragment pages; otherwise it checks the
 * server's State or the list rows. TestSupport.tearDown runs after every test so shared support
 * state does not carry over.
 */
package com.obrotia.android.app.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.stumble.ContextualStumbleFragment;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/**
 * The tall 400x1600dp screen matters because a ListView only creates child views for rows that
 * fit. rowWithText and popularRows look only at attached children, so a shorter screen could leave
 * the rows these tests look for unbuilt.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ModeSwitcherTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Starts the app signed in and opens the mode switcher from the stumble screen's title. */
    private static StumbleActivity openSwitcher() throws Exception {
        // Signing in comes first so that the splash screen has a session and forwards to the
        // stumble screen.
        TestSupport.signIn("ada", "Stumble-2024");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by three seconds so work the splash screen posts with a
        // delay runs; that work is what records the next started activity read just below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Clicking the title is what opens the switcher list; the list is then polled because its
        // rows arrive asynchronously.
        stumble.findViewById(R.id.toolbar_title).performClick();
        ListView modes = stumble.findViewById(R.id.mode_switcher_listview);
        // Waiting for more than three children keeps later row lookups from running against a list
        // that is still only partly filled.
        TestSupport.waitFor(() -> modes.getVisibility() == View.VISIBLE && modes.getChildCount() > 3);
        return stumble;
    }

    /**
     * Scans only the children the ListView currently has attached and compares case-insensitively,
     * so "travel" would match a row showing "Travel". Rows without the given text view are
     * skipped. It returns the whole row, so callers can click a child of it, or null when nothing
     * matches.
     */
    private static View rowWithText(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equalsIgnoreCase(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void keywordSearchRestartsStumblingOnThatKeyword() throws Exception {
        TestSupport.server();
        StumbleActivity stumble = openSwitcher();

        Toolbar toolbar = stumble.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing false only sets the text without submitting, so the results list must react to
        // the typed query alone.
        search.setQuery("street", false);
        ListView results = stumble.findViewById(R.id.mode_search_listview);
        TestSupport.waitFor(() -> rowWithText(results, R.id.interest_search_label, "street") != null);
        // The click goes to the row's container view, not the row itself, because that view
        // carries the click handler.
        rowWithText(results, R.id.interest_search_label, "street").findViewById(R.id.interest_search_container).performClick();

        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent next = shadowOf(stumble).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        StumbleActivity keyword = Robolectric.buildActivity(StumbleActivity.class, next).setup().get();
        ContextualStumbleFragment pages = (ContextualStumbleFragment)
                keyword.getFragmentManager().findFragmentById(R.id.stumble_fragment_container);
        // Waiting for item 1 ensures both pages the loop reads below are loaded; item 0 alone
        // would not be enough.
        TestSupport.waitFor(() -> pages.getStumbleItem(1) != null);
        // These are the two page ids the keyword search is expected to return; each of the first
        // two pages must be one of them.
        List<String> street = Arrays.asList("2008", "2015");
        for (int i = 0; i < 2; i++) {
            UrlModel page = pages.getStumbleItem(i);
            assertTrue(page.urlId + " " + page.title, street.contains(page.urlId));
        }
        assertEquals("street", ((TextView) keyword.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void interestRowAndHeaderModesRestartStumblingInThatMode() throws Exception {
        State st = TestSupport.server().state();
        StumbleActivity stumble = openSwitcher();
        ListView modes = stumble.findViewById(R.id.mode_switcher_listview);

        // The header's photos card restarts in the photo mode.
        modes.findViewById(R.id.search_interests_modes_photos).performClick();
        // The header card's click starts a new stumble screen whose mode travels as a serializable
        // extra; the test expects its type to be 2.
        SuStumbleMode photos = (SuStumbleMode) shadowOf(stumble).getNextStartedActivity()
                .getSerializableExtra(StumbleActivity.KEY_STUMBLE_MODE);
        assertEquals(2, photos.type);

        // Ada's own interests are listed; "Travel" restarts stumbling in that interest.
        View travel = rowWithText(modes, R.id.mode_switcher_user_interest_name, "Travel");
        // A second interest is checked only for presence, so the list must show more than the one
        // row clicked.
        assertNotNull(rowWithText(modes, R.id.mode_switcher_user_interest_name, "Astronomy"));
        travel.findViewById(R.id.container).performClick();
        StumbleActivity interest = Robolectric.buildActivity(StumbleActivity.class,
                shadowOf(stumble).getNextStartedActivity()).setup().get();
        ContextualStumbleFragment pages = (ContextualStumbleFragment)
                interest.getFragmentManager().findFragmentById(R.id.stumble_fragment_container);
        TestSupport.waitFor(() -> pages.getStumbleItem(0) != null);
        // The server's State is read while holding its monitor, as every access to it in these
        // tests is.
        synchronized (st) {
            // The first page served in the interest mode must be tagged with topic 12 in the
            // server's data.
            assertTrue(st.page(pages.getStumbleItem(0).urlId).topics.contains(12));
        }
    }

    @Test
    public void addingAPopularInterestSavesItForTheUser() throws Exception {
        State st = TestSupport.server().state();
        StumbleActivity stumble = openSwitcher();
        ListView modes = stumble.findViewById(R.id.mode_switcher_listview);

        View card = null;
        // The loop stops at the first attached row that contains a card root; card stays null if
        // none is attached, and the cast below then fails.
        for (int i = 0; i < modes.getChildCount() && card == null; i++) {
            card = modes.getChildAt(i).findViewById(R.id.list_item_interest_card_root);
        }
        // The card root is a ViewGroup whose first child is the first popular interest card; its
        // name is read before its add checkbox is clicked.
        View firstCard = ((android.view.ViewGroup) card).getChildAt(0);
        String name = ((TextView) firstCard.findViewById(R.id.interest_card_name)).getText().toString();
        firstCard.findViewById(R.id.interest_card_add_checkbox).performClick();

        // Looks up the server topic by the card's name, ignoring case, and succeeds only once that
        // topic's id is in the user's saved interests. It returns false while no topic has that
        // name.
        TestSupport.waitFor(() -> {
            synchronized (st) {
                for (State.Topic t : st.topics.values()) {
                    if (t.name.equalsIgnoreCase(name)) {
                        return st.userByName("ada").interests.contains(t.id);
                    }
                }
                return false;
            }
        });
        synchronized (st) {
            // After the add, the user is expected to hold exactly five interests, so the add must
            // not duplicate or drop any.
            assertEquals(5, st.userByName("ada").interests.size());
        }
    }

    /**
     * Counts attached rows that contain a popular interest card root; rows off screen are not
     * counted.
     */
    private static int popularRows(ListView modes) {
        int n = 0;
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (modes.getChildAt(i).findViewById(R.id.list_item_interest_card_root) != null) n++;
        }
        return n;
    }

    @Test
    public void popularInterestsExpandFromSeeMore() throws Exception {
        TestSupport.server();
        StumbleActivity stumble = openSwitcher();
        ListView modes = stumble.findViewById(R.id.mode_switcher_listview);
        // Before expanding, exactly two popular rows are shown.
        assertEquals(2, popularRows(modes));

        // The toggle is found by its localized label, read through getString, so the check follows
        // the string resources.
        View more = rowWithText(modes, R.id.toggle_expand_text,
                stumble.getString(R.string.selector_menu_modes_see_more_interests));
        more.findViewById(R.id.container).performClick();
        // Expanding loads more rows asynchronously, hence the poll, and the toggle's label then
        // switches to the show-fewer text.
        TestSupport.waitFor(() -> popularRows(modes) > 2);
        assertNotNull(rowWithText(modes, R.id.toggle_expand_text,
                stumble.getString(R.string.selector_menu_modes_show_fewer)));
    }
}
