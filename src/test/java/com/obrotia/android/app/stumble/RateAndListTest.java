/*
 * Drives the stumble bar, the add-to-list dialog and the list-creation screen against a stub API
 * server while signed in as "ada", then checks the outcome both in the app's client state and in
 * the server's own records. The helpers `rating` and `listItems` read ada's stored rating and list
 * contents from the server state. `openListsPopup` and `tapList` work the bar's add-to-list popup.
 * Because requests finish asynchronously, most checks poll through `TestSupport.waitFor` instead
 * of asserting at once.
 */
package com.obrotia.android.app.stumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.CreateListActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.dialog.RateAppDialog;
import com.obrotia.android.app.util.AppRater;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.State;

/** Rating the stumbled page, adding it to a list, creating a list; and the rate-app hook. */
@RunWith(AppTestRunner.class)
public class RateAndListTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static State.Rating rating(ApiServer server, String urlId) {
        // The server state is read while holding its monitor, as every read of it in this class
        // is, so a lookup cannot interleave with other code that locks the same object.
        synchronized (server.state()) {
            // Gives null when no rating for urlId is stored, which is how
            // `likeThenClearOnAStumbledPage` recognises a cleared rating.
            return server.state().userByName("ada").ratings.get(urlId);
        }
    }

    /**
     * Returns the url ids in item order from the first list with exactly this name that ada owns,
     * or null when she has none, which `anEmptyListNameIsRefused` checks for.
     */
    private static List<String> listItems(ApiServer server, String name) {
        synchronized (server.state()) {
            for (State.UList l : server.state().lists.values()) {
                // Lists of the same name owned by other users are skipped.
                if (l.name.equals(name) && l.ownerId == server.state().userByName("ada").id) {
                    List<String> ids = new ArrayList<>();
                    for (State.ListItem item : l.items) {
                        ids.add(item.urlid);
                    }
                    return ids;
                }
            }
            return null;
        }
    }

    /** Opens the bar's add-to-list popup once it lists the named list; returns its list view. */
    private static ListView openListsPopup(StumbleActivity activity, String listName) throws Exception {
        View button = activity.findViewById(R.id.ab_custom_bottom_add_to_list);
        // A one-element array lets the lambda hand the matching list view back out, since a lambda
        // cannot assign a local variable.
        ListView[] found = new ListView[1];
        // Each polling attempt opens a fresh popup, because its lists may still be loading; the
        // first attempt in which the named list appears ends the wait.
        TestSupport.waitFor(() -> {
            button.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup content is taken positionally: child 1 is the list view, and child 0 is
            // the header that `addToANewListThenAgain` clicks to start a new list.
            ListView lists = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
            for (int i = 0; i < lists.getAdapter().getCount(); i++) {
                if (lists.getAdapter().getItem(i).equals(listName)) {
                    found[0] = lists;
                    return true;
                }
            }
            // A popup that lacks the name is closed before the next attempt opens another.
            popup.dismiss();
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the first adapter row whose item equals the name; if no row matches, nothing happens.
     */
    private static void tapList(ListView lists, String listName) {
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if (lists.getAdapter().getItem(i).equals(listName)) {
                // The row index is passed as both position and id.
                lists.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void likeThenClearOnAStumbledPage() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", StumbleTest.PASSWORD);
        StumbleActivity activity = StumbleTest.startStumbling(server, null);
        String urlId = StumbleTest.shownPage(server, activity);
        View like = activity.findViewById(R.id.ab_custom_bottom_like);
        View dislike = activity.findViewById(R.id.ab_custom_bottom_dislike);
        // Baseline like count from the client's signed-in user, against which each later step is
        // compared.
        int likes = Registry.apiClient.loggedInUser.likesCount;

        like.performClick();
        assertTrue(like.isSelected());
        assertEquals(activity.getString(R.string.notification_like), ShadowToast.getTextOfLatestToast());
        // The server must record a like (type 1) and the client must raise its count by one; the
        // two are awaited separately.
        TestSupport.waitFor(() -> rating(server, urlId) != null && rating(server, urlId).type == 1);
        TestSupport.waitFor(() -> Registry.apiClient.loggedInUser.likesCount == likes + 1);

        // Tapping like a second time clears it, so the server drops the rating and the count
        // returns to the baseline.
        like.performClick();
        assertFalse(like.isSelected());
        TestSupport.waitFor(() -> rating(server, urlId) == null);
        TestSupport.waitFor(() -> Registry.apiClient.loggedInUser.likesCount == likes);

        // Disliking from the cleared state stores type -1 and deselects like.
        dislike.performClick();
        assertTrue(dislike.isSelected());
        assertFalse(like.isSelected());
        TestSupport.waitFor(() -> rating(server, urlId) != null && rating(server, urlId).type == -1);
        // Ten rounds of sleeping 100 ms and draining the main looper give the dislike reply about
        // a second to arrive. A poll cannot be used here, because the expected outcome is that
        // nothing changes.
        for (int i = 0; i < 10; i++) { // the answer to the dislike comes in
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Disliking a page that was not liked leaves the like count as it was.
        assertEquals(likes, Registry.apiClient.loggedInUser.likesCount);
    }

    @Test
    public void addToANewListThenAgain() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", StumbleTest.PASSWORD);
        StumbleActivity activity = StumbleTest.startStumbling(server, null);
        String first = StumbleTest.shownPage(server, activity);

        // The popup's header starts a new list holding the page.
        openListsPopup(activity, "Night skies");
        // The popup was left open by `openListsPopup` once it showed the existing "Night skies"
        // list, so the latest popup is that one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateListActivity.class.getName(), next.getComponent().getClassName());
        // `setup()` takes the new screen through create, start and resume, using the intent the
        // header click produced.
        ActivityController<CreateListActivity> creating = Robolectric.buildActivity(CreateListActivity.class, next).setup();
        ((EditText) creating.get().findViewById(R.id.list_info_name)).setText("Night sky");
        // Turned sideways, the screen is made again and keeps the typed name.
        CreateListActivity create = creating.recreate().get();
        shadowOf(create).clickMenuItem(R.id.menu_done);
        // The screen finishes only after the create succeeds, so the toast and server checks below
        // follow it.
        TestSupport.waitFor(create::isFinishing);
        assertEquals(activity.getString(R.string.notification_list_create_success, "Night sky"),
                ShadowToast.getTextOfLatestToast());
        // The new list holds only the page that was showing when it was started.
        assertEquals(List.of(first), listItems(server, "Night sky"));

        // The next page goes into the new list; a second time the server answers 19230.
        activity.findViewById(R.id.ab_custom_bottom_stumble).performClick();
        String second = StumbleTest.shownPage(server, activity);
        tapList(openListsPopup(activity, "Night sky"), "Night sky");
        // The add goes to the server first; the success toast is awaited on its own afterwards.
        TestSupport.waitFor(() -> listItems(server, "Night sky").size() == 2);
        TestSupport.waitFor(() -> activity.getString(R.string.notification_list_add_success, "Night sky")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(first, second), listItems(server, "Night sky"));

        // Adding the same page again only shows the already-exists toast and leaves the list at
        // two items.
        tapList(openListsPopup(activity, "Night sky"), "Night sky");
        TestSupport.waitFor(() -> activity.getString(R.string.notification_list_add_errorExists)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(first, second), listItems(server, "Night sky"));
    }

    @Test
    public void theAddToListDialogAddsThePageToATappedList() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", StumbleTest.PASSWORD);
        ApiRequest get = Registry.apiClient.getUrl(null, "2030");
        // Blocks until the fetch completes, so `get.model` is filled before it is cast.
        get.awaitCompletion();
        UrlModel page = (UrlModel) get.model;
        // A bare Activity is enough to host the dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The same list is tapped twice: pass one expects success and pass two the already-exists
        // toast. Only the `endsWith("success")` test picks between them, so the array's strings
        // serve as labels.
        for (String toast : new String[] {"notification_list_add_success", "notification_list_add_errorExists"}) {
            AddToListDialog.show(host, page);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView lists = dialog.findViewById(R.id.dialog_listview);
            // Rows are read only once the list view shows no footer view.
            TestSupport.waitFor(() -> lists.getFooterViewsCount() == 0);
            // Header rows shift adapter positions, so the first real list sits at index
            // `getHeaderViewsCount()`.
            SuList first = (SuList) lists.getAdapter().getItem(lists.getHeaderViewsCount());
            lists.performItemClick(null, lists.getHeaderViewsCount(), 0);
            // The dialog closes on the tap itself, before the server answers.
            assertFalse(dialog.isShowing());
            String expected = toast.endsWith("success")
                    ? host.getString(R.string.notification_list_add_success, first.name)
                    : host.getString(R.string.notification_list_add_errorExists);
            TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            List<String> items = listItems(server, first.name);
            // On both passes the page appears exactly once, so the refused second add created no
            // duplicate.
            assertEquals(1, items.stream().filter("2030"::equals).count());
        }
    }

    @Test
    public void anEmptyListNameIsRefused() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", StumbleTest.PASSWORD);
        ApiRequest get = Registry.apiClient.getUrl(null, "2003");
        get.awaitCompletion();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateListActivity.startCreateList(host, (UrlModel) get.model);
        Intent next = shadowOf(host).getNextStartedActivity();
        CreateListActivity create = Robolectric.buildActivity(CreateListActivity.class, next).setup().get();
        // The list count before the attempts lets the test show that no list was created.
        int lists;
        synchronized (server.state()) {
            lists = server.state().lists.size();
        }

        // Both an empty name and a name of spaces only must be refused.
        for (String name : new String[] {"", "   "}) {
            ((EditText) create.findViewById(R.id.list_info_name)).setText(name);
            shadowOf(create).clickMenuItem(R.id.menu_done);
            TestSupport.waitFor(() -> true);
            assertEquals(create.getString(R.string.notification_list_no_label), ShadowToast.getTextOfLatestToast());
            // A refused name keeps the screen open.
            assertFalse(create.isFinishing());
        }
        synchronized (server.state()) {
            assertEquals(lists, server.state().lists.size());
        }
        // No list named with bare spaces was stored for ada.
        assertNull(listItems(server, "   "));
    }

    @Test
    public void aRatingAfterFiveLaunchesOffersTheRateDialog() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", StumbleTest.PASSWORD);
        StumbleActivity activity = StumbleTest.startStumbling(server, null);
        String first = StumbleTest.shownPage(server, activity);

        // This launch is the first: a rating offers nothing.
        int likes = Registry.apiClient.loggedInUser.likesCount;
        activity.findViewById(R.id.ab_custom_bottom_like).performClick();
        TestSupport.waitFor(() -> Registry.apiClient.loggedInUser.likesCount == likes + 1);
        assertEquals(1, rating(server, first).type);
        // A like at this first launch must bring up no rate dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateAppDialog);

        // Four more launches, as SUApp counts them.
        for (int i = 0; i < 4; i++) {
            // Each `init` call counts one more launch, making five in all.
            AppRater.init(RuntimeEnvironment.getApplication());
        }
        activity.findViewById(R.id.ab_custom_bottom_stumble).performClick();
        String second = StumbleTest.shownPage(server, activity);
        activity.findViewById(R.id.ab_custom_bottom_like).performClick();
        // The like on the second page, now after five launches, brings up the rate dialog, and the
        // rating is still stored.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, rating(server, second).type);
    }
}
