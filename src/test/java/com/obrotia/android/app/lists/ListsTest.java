/*
 * Exercises the user's own lists, lists found under discover, a list's details, stumbling through
 * a list, and editing a list, all against the stub API server. Static helpers, shared with
 * InterestsTest, start the signed-in app from the splash screen, follow drawer entries and find
 * shown cards and rows by their text. They open each next screen from the intent its predecessor
 * recorded, because Robolectric only records a start and builds no screen itself. Server state is
 * read under its monitor, and results that one screen sends back are handed to the other by the
 * test with receiveResult.
 */
package com.obrotia.android.app.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.EditListActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.RecommendedTabActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.UserListTabActivity;
import com.obrotia.android.app.activity.list_details.ListDetailsActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.stumble.ContextualStumblePageFragment;
import com.obrotia.android.app.list.ListChangePhotoActivity;
import com.obrotia.android.app.view.widget.SuViewPager;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

/** My lists, discover lists, a list's details, stumbling through it, editing it. */
@RunWith(AppTestRunner.class)
public class ListsTest {

    /**
     * The sign-in password of the seeded users, shared with InterestsTest.
     */
    static final String PASSWORD = "Stumble-2024";

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Starts the app signed in: the splash screen routes to the stumble screen. */
    static StumbleActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by three seconds so that the splash screen's posted routing
        // runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return open(StumbleActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Checking the intent's target first makes a wrong route fail here, showing both class
        // names, instead of building the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the drawer entry with that label and answers the screen it starts. */
    static Intent fromDrawer(Activity activity, int label) {
        ListView list = activity.findViewById(R.id.navigation_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built from the adapter rather than read from the list's children, so
            // entries outside the drawer's visible area can be reached. The click goes to the
            // row's ripple button, and the screen it starts is returned.
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(android.R.id.text1);
            if (text != null && activity.getString(label).contentEquals(text.getText())) {
                row.findViewById(R.id.drawer_ripple_button).performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // If no label matches, the test fails with the label's text.
        throw new AssertionError("no drawer entry " + activity.getString(label));
    }

    /** The shown card (or row) whose title is that name, ignoring case; null while there is none. */
    static View findShown(View view, int id, String name) {
        // Children are searched before the view itself, so the deepest match is returned. A match
        // must have the given id, be shown, and contain the text somewhere below it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id && view.isShown() && hasText(view, name) ? view : null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // A TextView matches on its whole text, ignoring case, so a title "Night Skies"
            // matches the name "night skies" but a partial text does not.
            return ((TextView) view).getText().toString().equalsIgnoreCase(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the list-of-lists card with that name on the screen, taps it, opens the details. */
    static ListDetailsActivity openCard(Activity tabs, String name) throws Exception {
        View root = tabs.getWindow().getDecorView();
        TestSupport.waitFor(() -> findShown(root, R.id.container, name) != null);
        // The card is looked up again after the wait, because the wait does not keep what its
        // lambda found.
        findShown(root, R.id.container, name).performClick();
        // The card hands its tap on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ListDetailsActivity details = open(ListDetailsActivity.class, shadowOf(tabs).getNextStartedActivity());
        ListView rows = details.findViewById(R.id.list_details_listview);
        // The details screen is returned only once rows have arrived and the looper has run the
        // work posted after they did.
        TestSupport.waitFor(() -> rows.getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /** From the app's start: drawer → Lists → the created list with that name. */
    static ListDetailsActivity openMyList(String name) throws Exception {
        Activity tabs = open(UserListTabActivity.class, fromDrawer(startApp(), R.string.drawer_option_lists));
        return openCard(tabs, name);
    }

    static View rowWith(ListView rows, String title) {
        // Only the rows the list has laid out are searched. A row outside them fails the test just
        // as a missing title does.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findShown(rows.getChildAt(i), R.id.list_details_item_title, title) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static TextView headerButton(Activity details) {
        // The header's action button is a group whose text1 child holds its label, which is edit
        // for the owner and follow for others.
        return (TextView) ((ViewGroup) details.findViewById(android.R.id.button1)).findViewById(android.R.id.text1);
    }

    static ContextualStumblePageFragment currentPage(StumbleActivity activity) {
        SuViewPager pager = activity.findViewById(R.id.stumble_pager);
        // Each stumble page fragment's position is compared with the pager's current item; other
        // fragments are skipped, and no match fails the test.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ContextualStumblePageFragment
                    && ((ContextualStumblePageFragment) f).getPosition() == pager.getCurrentItem()) {
                return (ContextualStumblePageFragment) f;
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    static String shownUrlId(StumbleActivity activity) throws Exception {
        // Waits until the current page has its url model, then fetches the page again to read its
        // id.
        TestSupport.waitFor(() -> currentPage(activity).getSuUrl() != null);
        return currentPage(activity).getSuUrl().urlId;
    }

    static UrlModel page(String urlId) throws Exception {
        // Fetches a page's model through the API client and blocks until the request is answered.
        ApiRequest request = Registry.apiClient.getUrl(null, urlId);
        request.awaitCompletion();
        return (UrlModel) request.model;
    }

    @Test
    public void aNewListOfTwoPagesOpensFromMyListsAndStumblesFromItsSecondPage() throws Exception {
        ApiServer server = TestSupport.server();
        SuContactUser ada = TestSupport.signIn("ada", PASSWORD);
        // The list is created with one page and a second is added, so it has two rows in that
        // order.
        ApiRequest create = Registry.apiClient.createList(null, ada, "Two pages", "",
                SuList.SuListVisibility.SuListVisibilityPublic, page("2020"));
        create.awaitCompletion();
        ApiRequest add = Registry.apiClient.addUrlToList(null, page("2024"), (SuList) create.model);
        add.awaitCompletion();
        assertNull(add.error);

        ListDetailsActivity details = openMyList("Two pages");
        ListView rows = details.findViewById(R.id.list_details_listview);
        assertEquals(2, rows.getCount());
        assertEquals("Two pages", ((TextView) details.findViewById(R.id.list_details_title)).getText().toString());
        // The owner is offered the edit action on the header button.
        assertEquals(details.getString(R.string.btn_action_edit_list), headerButton(details).getText().toString());

        String second;
        synchronized (server.state()) {
            second = server.state().page("2024").title;
        }
        View row = rowWith(rows, second);
        // The row's position is taken from its own view, so the click matches the row that shows
        // the second page's title.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Intent stumble = shadowOf(details).getNextStartedActivity();
        StumbleActivity activity;
        synchronized (server.state()) {
            // Held while the screen is built: its pager is laid out before the first answer.
            activity = open(StumbleActivity.class, stumble);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The stumble screen must first show the tapped page, the list's second.
        assertEquals("2024", shownUrlId(activity));
        assertEquals("Two pages", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // The next page comes from the list, in its order, round to its start.
        activity.findViewById(R.id.ab_custom_bottom_stumble).performClick();
        // From the last page, stumbling wraps round to 2020, and the next page must have been
        // asked for with a list stumble call.
        TestSupport.waitFor(() -> "2020".equals(shownUrlId(activity)));
        synchronized (server.state()) {
            assertTrue(server.state().calls.contains("POST api/stumble/list"));
        }
    }

    @Test
    public void anotherUsersListIsFollowedFromDiscoverAndUnfollowed() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("linus", PASSWORD);
        Activity tabs = open(RecommendedTabActivity.class, fromDrawer(startApp(), R.string.drawer_option_discover));
        ListDetailsActivity details = openCard(tabs, "Weekend baking");
        assertEquals("ada", ((TextView) details.findViewById(R.id.list_details_author_name)).getText().toString());
        // For a list the signed-in user does not own, the header offers follow.
        assertEquals(details.getString(R.string.btn_action_follow_list), headerButton(details).getText().toString());
        // Only the owner may remove pages.
        assertNull(((ListView) details.findViewById(R.id.list_details_listview)).getOnItemLongClickListener());

        details.findViewById(android.R.id.button1).performClick();
        // The toast comes only after the server answers, so it is waited on.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are now following Weekend baking", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            State.UList list = server.state().listByName("Weekend baking");
            assertTrue(list.followers.contains(server.state().userByName("linus").id));
        }

        // A second tap unfollows it.
        ShadowToast.reset();
        details.findViewById(android.R.id.button1).performClick();
        // Because the toasts were reset above, this wait ends only on the unfollow toast.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are no longer following Weekend baking", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            assertTrue(server.state().listByName("Weekend baking").followers.isEmpty());
        }

        // The author's picture opens the author's profile.
        details.findViewById(R.id.list_details_author_image).performClick();
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aListIsRenamedAndGivenAnotherCoverFromItsDetails() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        ListDetailsActivity details = openMyList("Night skies");
        details.findViewById(android.R.id.button1).performClick();
        // The header opens the editor for a result. The returned record keeps the intent that is
        // needed to hand the result back later.
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(EditListActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The controller is kept so that the screen can be recreated below.
        ActivityController<EditListActivity> editing = Robolectric.buildActivity(EditListActivity.class, edit.intent).setup();
        EditListActivity editor = editing.get();
        EditText name = editor.findViewById(R.id.list_info_name);
        assertEquals("Night skies", name.getText().toString());

        name.setText("Clear nights");
        // The cover is picked from the list's own pages.
        editor.findViewById(R.id.edit_list_change_cover).performClick();
        ShadowActivity.IntentForResult cover = shadowOf(editor).getNextStartedActivityForResult();
        ListChangePhotoActivity photos = open(ListChangePhotoActivity.class, cover.intent);
        ListView covers = photos.findViewById(R.id.list);
        // Three covers are expected, one for each page of the list; choosing the second makes 2002
        // the cover.
        TestSupport.waitFor(() -> covers.getChildCount() == 3);
        covers.performItemClick(covers.getChildAt(1), 1, 0);
        assertTrue(photos.isFinishing());
        // The two screens were built apart, so the picker's result code and intent are passed to
        // the editor by hand.
        shadowOf(editor).receiveResult(cover.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        // Turned sideways, the screen is made again and keeps the typed name and the chosen cover.
        editing.recreate();
        editor = editing.get();
        assertEquals("Clear nights", ((EditText) editor.findViewById(R.id.list_info_name)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        TestSupport.waitFor(editor::isFinishing);
        // The editor must report success, and the server must hold the new name in place of the
        // old one, with the same three pages and the chosen cover.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        synchronized (server.state()) {
            assertNull(server.state().listByName("Night skies"));
            State.UList list = server.state().listByName("Clear nights");
            assertEquals(3, list.items.size());
            assertEquals("2002", list.thumbUrlId);
        }

        // Handing the editor's result to the details screen makes it refresh its title, which is
        // then waited on.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        TextView title = details.findViewById(R.id.list_details_title);
        TestSupport.waitFor(() -> "Clear nights".contentEquals(title.getText()));
    }

    @Test
    public void aNameIsRefusedWhenEmptyOrAlreadyTheOwnersAndNothingChanges() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        ListDetailsActivity details = openMyList("Night skies");
        details.findViewById(android.R.id.button1).performClick();
        EditListActivity editor = open(EditListActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        EditText name = editor.findViewById(R.id.list_info_name);

        // A name of spaces only counts as empty: a toast is shown, the editor stays open, and no
        // update call is recorded.
        name.setText("  ");
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertEquals(editor.getString(R.string.notification_list_no_label), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        synchronized (server.state()) {
            assertFalse(server.state().calls.contains("PUT api/list/" + server.state().listByName("Night skies").id));
        }

        ShadowToast.reset();
        // Another of the owner's list names, typed in a different case, is refused too. The wait
        // is for whatever toast comes back, and the old list must still exist afterwards.
        name.setText("weekend baking");
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(editor.isFinishing());
        synchronized (server.state()) {
            assertNotNull(server.state().listByName("Night skies"));
        }
    }

    @Test
    public void theOwnerRemovesAPageByLongPressAndDeletesTheList() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", PASSWORD);
        ListDetailsActivity details = openMyList("Night skies");
        ListView rows = details.findViewById(R.id.list_details_listview);
        String first;
        synchronized (server.state()) {
            first = server.state().page("2001").title;
        }
        View row = rowWith(rows, first);
        // The long-press listener is called directly with the row's position. The owner's list has
        // this listener, while another user's list has none.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, rows.getPositionForView(row), 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal, two rows remain, and the server's list must now start with 2002.
        TestSupport.waitFor(() -> rows.getCount() == 2);
        synchronized (server.state()) {
            State.UList list = server.state().listByName("Night skies");
            assertEquals(2, list.items.size());
            assertEquals("2002", list.items.get(0).urlid);
        }

        details.findViewById(android.R.id.button1).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        EditListActivity editor = open(EditListActivity.class, edit.intent);
        // Deleting asks for confirmation, and the positive button confirms it.
        editor.findViewById(R.id.edit_list_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(editor::isFinishing);
        synchronized (server.state()) {
            assertNull(server.state().listByName("Night skies"));
        }
        // Once handed the editor's result, the details screen must finish, because its list no
        // longer exists.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(details.isFinishing());
    }
}
