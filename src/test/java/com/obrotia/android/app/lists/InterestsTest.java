/*
 * Exercises the interest picker for a new user, the interest editor reached from the drawer, and a
 * user's interest grid opened from the profile. Screens are opened through ListsTest's helpers
 * from the intent the previous screen started. Interest cards are found by walking the view tree
 * and are tapped with the main looper drained. Outcomes are checked against the stub server's
 * state, read under its monitor. The helpers here keep no state of their own; the grid-or-list
 * flag is static app state, which the tear-down sets back to false.
 */
package com.obrotia.android.app.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.abtest.LeanPlumABTestVariable;
import com.obrotia.android.app.activity.InterestsActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.interests.AddInterestsGridViewActivity;
import com.obrotia.android.app.activity.interests.AddInterestsListViewActivity;
import com.obrotia.android.app.activity.interests.AddMoreInterestsActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.objects.SuStumbleMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;
import stubserver.State;

/** Interests: picking them as a new user, adding or removing them later, a user's grid. */
@RunWith(AppTestRunner.class)
public class InterestsTest {

    @After
    public void tearDown() {
        // The flag is static, and one test sets it to true. Resetting it keeps later tests, which
        // open the list picker, unaffected.
        LeanPlumABTestVariable.useGridInterests = false;
        TestSupport.tearDown();
    }

    /** A new Facebook user connects from the connect screen, which opens the interest picker. */
    static Intent connectAsNewUser() throws Exception {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.btn_facebook).performClick();
        // Connecting starts the next screen only after an asynchronous answer. The intent is
        // therefore peeked, which leaves it recorded, and only then taken.
        TestSupport.waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        return shadowOf(connect).getNextStartedActivity();
    }

    /** The shown interest cards of the screen's first shown grid or list, once loaded. */
    static List<View> cards(Activity activity) throws Exception {
        List<View> cards = new ArrayList<>();
        // Every try of the wait fills the same list. A try that finds nothing adds nothing, so the
        // first try that finds cards leaves exactly its own cards in the list.
        TestSupport.waitFor(() -> {
            collectCards(activity.getWindow().getDecorView(), cards);
            return !cards.isEmpty();
        });
        return cards;
    }

    static void collectCards(View view, List<View> cards) {
        // A card is a shown view with the container id whose direct parent is a grid or a list.
        // Once a card matches, its own children are not searched.
        if (view.getId() == R.id.container && view.isShown() && view.getParent() instanceof AbsListView) {
            cards.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), cards);
            }
        }
    }

    static String title(View card) {
        return ((TextView) card.findViewById(R.id.interest_item_title)).getText().toString();
    }

    static boolean checked(View card) {
        // A card counts as chosen when its check mark is visible; the tests read the choice only
        // from this.
        return card.findViewById(R.id.interest_item_checker).getVisibility() == View.VISIBLE;
    }

    static void tap(View card) {
        card.performClick();
        // The card hands its tap on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the user's interests on the server. */
    static List<String> interestsOf(ApiServer server, String username) {
        List<String> names = new ArrayList<>();
        synchronized (server.state()) {
            // Maps the user's interest ids to topic names in the server's order. The caller gets a
            // new list that it may change.
            for (int id : server.state().userByName(username).interests) {
                names.add(server.state().topics.get(id).name);
            }
        }
        return names;
    }

    @Test
    public void aNewUserPicksThreeInterestsAndLandsOnStumblingWithThemSaved() throws Exception {
        ApiServer server = TestSupport.server();
        // Set before the connect flow so that it opens the grid picker; the tear-down sets it
        // back.
        LeanPlumABTestVariable.useGridInterests = true;
        AddInterestsGridViewActivity picker =
                ListsTest.open(AddInterestsGridViewActivity.class, connectAsNewUser());
        List<View> cards = cards(picker);
        List<String> picked = new ArrayList<>();
        // The first three shown cards are chosen. Each must show its check right after its tap,
        // and their titles are kept to compare with what the server saves.
        for (View card : cards.subList(0, 3)) {
            tap(card);
            assertTrue(checked(card));
            picked.add(title(card));
        }
        TextView done = picker.findViewById(R.id.interest_add_done_btn);
        assertEquals(picker.getResources().getQuantityString(R.plurals.pick_interests_count, 2, 2), done.getText().toString());

        done.performClick();
        // The picker finishes asynchronously after done, so isFinishing is waited on before the
        // started screen and the server are read.
        TestSupport.waitFor(picker::isFinishing);
        assertEquals(StumbleActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        String me = Registry.apiClient.loggedInUser.username;
        List<String> saved = interestsOf(server, me);
        // Both lists are sorted, because the server's order need not match the order of picking.
        Collections.sort(picked);
        Collections.sort(saved);
        assertEquals(picked, saved);
        assertEquals(3, Registry.apiClient.loggedInUser.interestsCount);
        // The picker's static started flag must be cleared once the flow has ended.
        assertFalse(AddInterestsGridViewActivity.isInterestAddStarted());
    }

    @Test
    public void savingWithNothingChosenIsRefusedAndTheAppComesBackToPicking() throws Exception {
        ApiServer server = TestSupport.server();
        AddInterestsListViewActivity picker =
                ListsTest.open(AddInterestsListViewActivity.class, connectAsNewUser());
        // The cards are awaited only so that the screen has loaded before done is pressed.
        cards(picker);

        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertEquals(picker.getString(R.string.header_pick_interests), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        synchronized (server.state()) {
            int me = Registry.apiClient.loggedInUser.userId;
            // The recorded calls must show that no save request was sent, and the user must have
            // no interests on the server.
            assertFalse(server.state().calls.contains("POST api/user/" + me + "/interests"));
            assertTrue(server.state().user(me).interests.isEmpty());
        }

        // Started again before picking, the app goes back to the picker.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs posted work due within three seconds so the splash screen can route. A user with no
        // interests is expected to be sent back to the list picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AddInterestsListViewActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInterestIsAddedFromTheDrawerWithTheUsersOwnPreselected() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", ListsTest.PASSWORD);
        List<String> before = interestsOf(server, "ada");
        AddMoreInterestsActivity editor = ListsTest.open(AddMoreInterestsActivity.class,
                ListsTest.fromDrawer(ListsTest.startApp(), R.string.drawer_option_interests));
        View added = null;
        for (View card : cards(editor)) {
            // Each card's check mark must match whether the user already had that interest. This
            // shows the editor preselects exactly the user's own interests.
            assertEquals(before.contains(title(card)), checked(card));
            if (added == null && !checked(card)) {
                added = card;
            }
        }
        tap(added);
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // The toast and the server are checked only after the editor has finished, once the save
        // has been answered.
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("Added 1 interest", ShadowToast.getTextOfLatestToast());
        List<String> after = interestsOf(server, "ada");
        assertEquals(before.size() + 1, after.size());
        assertTrue(after.contains(title(added)));
    }

    @Test
    public void anUnchangedChoiceSavesNothingAndARemovalIsSaved() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", ListsTest.PASSWORD);
        int ada = Registry.apiClient.loggedInUser.userId;
        Intent intent = ListsTest.fromDrawer(ListsTest.startApp(), R.string.drawer_option_interests);
        AddMoreInterestsActivity editor = ListsTest.open(AddMoreInterestsActivity.class, intent);
        View card = cards(editor).get(0);
        // Two taps on the same card choose it and then undo it, leaving the choice as it was.
        tap(card);
        tap(card);
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // With nothing changed, done finishes the editor at once, without a wait, and no save call
        // is recorded.
        assertTrue(editor.isFinishing());
        synchronized (server.state()) {
            assertFalse(server.state().calls.contains("POST api/user/" + ada + "/interests"));
        }

        // The same drawer intent opens a new editor, so this part starts again from the server's
        // state.
        editor = ListsTest.open(AddMoreInterestsActivity.class, intent);
        View removed = null;
        for (View c : cards(editor)) {
            if (removed == null && checked(c)) {
                removed = c;
            }
        }
        tap(removed);
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("Removed 1 interest", ShadowToast.getTextOfLatestToast());
        // The user is expected to be left with three interests after one is removed.
        assertEquals(3, interestsOf(server, "ada").size());
        assertFalse(interestsOf(server, "ada").contains(title(removed)));
    }

    @Test
    public void togglesMadeBeforeLeavingTheAppAWhileAreKeptAndSaved() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", ListsTest.PASSWORD);
        List<String> chosen = interestsOf(server, "ada");
        Intent intent = ListsTest.fromDrawer(ListsTest.startApp(), R.string.drawer_option_interests);
        ActivityController<AddMoreInterestsActivity> editor = Robolectric.buildActivity(AddMoreInterestsActivity.class, intent).setup();
        View added = null;
        View removed = null;
        for (View card : cards(editor.get())) {
            // One card that is not chosen and one that is chosen are picked, in card order, so the
            // choice is toggled both ways.
            if (added == null && !checked(card)) {
                added = card;
            } else if (removed == null && checked(card)) {
                removed = card;
            }
        }
        // chosen becomes the expected result: the server's list with one interest added and one
        // removed.
        chosen.add(title(added));
        chosen.remove(title(removed));
        tap(added);
        tap(removed);

        // The user leaves the app and comes back: the grid is loaded again.
        editor.pause().stop().restart().start().resume();
        // A copy is taken because the lambda needs an effectively final variable. The wait lasts
        // until the old card view is gone, which means the grid has been built again.
        View shown = added;
        TestSupport.waitFor(() -> !cards(editor.get()).contains(shown));
        for (View card : cards(editor.get())) {
            // The reloaded cards must show the toggles made before leaving, not only the choice
            // saved on the server.
            assertEquals(title(card), chosen.contains(title(card)), checked(card));
        }
        shadowOf(editor.get()).clickMenuItem(R.id.menu_done);
        TestSupport.waitFor(editor.get()::isFinishing);
        List<String> saved = interestsOf(server, "ada");
        Collections.sort(saved);
        Collections.sort(chosen);
        assertEquals(chosen, saved);
    }

    @Test
    public void aUsersInterestsGridOpensFromTheProfileAndStumblesInTheTappedOne() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", ListsTest.PASSWORD);
        StumbleActivity start = ListsTest.startApp();
        start.findViewById(R.id.navigation_profile_name).performClick();
        ProfileActivity profile = ListsTest.open(ProfileActivity.class, shadowOf(start).getNextStartedActivity());
        // The interests button is clicked again on each try until it starts a screen, because it
        // may not react until the profile has loaded.
        TestSupport.waitFor(() -> {
            profile.findViewById(R.id.profile_fragment_interests).performClick();
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        InterestsActivity grid = ListsTest.open(InterestsActivity.class, shadowOf(profile).getNextStartedActivity());
        List<View> cards = cards(grid);
        List<String> shown = new ArrayList<>();
        for (View card : cards) {
            shown.add(title(card));
        }
        // The grid must show exactly the user's interests, in the server's order.
        assertEquals(interestsOf(server, "ada"), shown);

        tap(cards.get(1));
        Intent stumble = shadowOf(grid).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), stumble.getComponent().getClassName());
        SuStumbleMode mode = (SuStumbleMode) stumble.getSerializableExtra(StumbleActivity.KEY_STUMBLE_MODE);
        State.Topic topic;
        synchronized (server.state()) {
            // The mode's radius is looked up as a topic id and must name the topic of the tapped
            // second card.
            topic = server.state().topics.get(mode.radius);
        }
        assertNotNull(topic);
        assertEquals(shown.get(1), topic.name);
    }
}
