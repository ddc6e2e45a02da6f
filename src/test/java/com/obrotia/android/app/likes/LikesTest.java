/*
 * Drives the likes screens against the stub API server. A signed-in user likes pages through the
 * API client, and then the profile's likes button, the likes grid, its toolbar search and the
 * stumble screen are each built with Robolectric from the intent the previous screen started. Each
 * test reads the server's state to choose its expectations and to check results, and holds the
 * state's monitor while doing so. The tear-down clears the shared test support and the current
 * user, which is kept as a single instance across tests.
 */
package com.obrotia.android.app.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.LikesActivity;
import com.obrotia.android.app.activity.LikesSearchResultsActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.stumble.StumbleTest;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.ApiServer;
import stubserver.State;

/** A user's likes: the grid from the profile, its search, and the pages stumbled from them. */
@RunWith(AppTestRunner.class)
public class LikesTest {

    /**
     * The two liked pages' titles, looked for as exact text in the grid and in the search results.
     */
    private static final String REGEX = "Learn regular expressions in ten minutes";
    private static final String KEYBOARDS = "A guide to mechanical keyboards";

    @After
    public void tearDown() {
        TestSupport.tearDown();
        // The current user is held as one instance, so it is cleared here as well as the test
        // support, or the sign-in would carry into the next test.
        ModelCurrentUser.clearInstance();
    }

    @Test
    public void likedPagesShowInLikesAndBySearch() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");
        // Liked as the stumble bar's like button does.
        like("2009");
        // Liked second, so it is the newer like and is expected at position 0 of the newest-first
        // grid.
        like("2012");

        // Own profile → "Likes": the newest likes first.
        Intent mine = new Intent();
        mine.putExtra(ProfileActivity.KEY_USER_ID, ada.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, mine).setup().get();
        View likesButton = profile.getFragmentManager().findFragmentById(R.id.profile_fragment_likes).getView();
        // The badge is filled in from a server answer, so the click waits until it reads 8. The
        // grid below is expected to hold the same 8 likes, the two new ones among them.
        TestSupport.waitFor(() -> "8".equals(((TextView) likesButton.findViewById(R.id.profile_button_badge)).getText().toString()));
        likesButton.performClick();
        // getNextStartedActivity consumes the recorded intent, so it is read once and used to
        // build the next screen.
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), open.getComponent().getClassName());
        LikesActivity likes = Robolectric.buildActivity(LikesActivity.class, open).setup().get();
        GridView grid = likes.findViewById(R.id.suListView);
        // Both conditions are waited on, because the count alone does not show that the rows have
        // been drawn with their titles.
        TestSupport.waitFor(() -> grid.getCount() == 8 && findText(grid, REGEX) != null);
        assertEquals("2012", ((UrlModel) grid.getItemAtPosition(0)).urlId);
        assertEquals("2009", ((UrlModel) grid.getItemAtPosition(1)).urlId);
        assertNotNull(findText(grid, KEYBOARDS));

        // A row's buttons: add to a list (her lists), share (the share chooser).
        View row = grid.getChildAt(0);
        row.findViewById(R.id.button_add_to_list).performClick();
        // The latest dialog is taken right after the click. It is then waited on until it shows
        // one of the user's lists by name.
        Dialog addToList = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> addToList.isShowing() && findText(addToList.getWindow().getDecorView(), "Night skies") != null);
        addToList.dismiss();
        row.findViewById(R.id.button_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // assertNotSame shows that the share button opened its own dialog rather than leaving the
        // add-to-list dialog as the latest one.
        assertNotSame(addToList, share);
        assertTrue(share.isShowing());
        share.dismiss();

        // A tap stumbles through her likes from that page.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent stumble = shadowOf(likes).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), stumble.getComponent().getClassName());
        // The stumble intent carries the tapped page, the grid's count of likes and a mode whose
        // range is the owner's id. With these the stumble screen can page through this user's
        // likes, starting from the tapped one.
        assertEquals("2012", stumble.getStringExtra(StumbleActivity.KEY_URL_ID));
        assertEquals(8, stumble.getIntExtra(StumbleActivity.KEY_PAGE_COUNT, -1));
        SuStumbleMode mode = (SuStumbleMode) stumble.getSerializableExtra(StumbleActivity.KEY_STUMBLE_MODE);
        assertEquals(7, mode.type);
        assertEquals(ada.id, mode.range);

        // The toolbar's search finds both (they share their site's name).
        Intent search = submitSearch(likes, "bytebeat");
        // submitSearch builds the search intent by hand, and the results screen is built from it
        // directly.
        LikesSearchResultsActivity results = Robolectric.buildActivity(LikesSearchResultsActivity.class, search).setup().get();
        GridView found = results.findViewById(R.id.suListView);
        TestSupport.waitFor(() -> found.getCount() == 2 && findText(found, REGEX) != null);
        assertNotNull(findText(found, KEYBOARDS));
        // Position 1 of the results opens 2009, the older like, so the results keep the
        // newest-first order.
        found.performItemClick(found.getChildAt(1), 1, 0);
        Intent fromResult = shadowOf(results).getNextStartedActivity();
        assertEquals("2009", fromResult.getStringExtra(StumbleActivity.KEY_URL_ID));
    }

    @Test
    public void searchWithoutResultsShowsTheEmptyView() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada = server.state().userByName("ada");
        // The intent is made as the framework would make one for a search. The user id goes in the
        // app data under the key the results screen is expected to read.
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.putExtra(SearchManager.QUERY, "zeppelin");
        Bundle appData = new Bundle();
        appData.putInt("com.obrotia.android.app.fragment.list.BaseCollectionFragment.KEY_USER_ID", ada.id);
        search.putExtra(SearchManager.APP_DATA, appData);
        LikesSearchResultsActivity results = Robolectric.buildActivity(LikesSearchResultsActivity.class, search).setup().get();
        TextView empty = results.findViewById(android.R.id.empty);
        // Results arrive asynchronously, so the empty view's visibility is waited on. A query that
        // matches nothing leaves the grid with zero items.
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(results.getString(R.string.collection_empty), empty.getText().toString());
        assertEquals(0, ((GridView) results.findViewById(R.id.suListView)).getCount());
    }

    @Test
    public void likesLoadPageByPage() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        State.User ada;
        // All pages are rated as likes while the state's monitor is held, so the shared state
        // changes in one step.
        synchronized (server.state()) {
            ada = server.state().userByName("ada");
            // The timestamp starts at the current time and goes up by one per page. The first page
            // rated therefore has the lowest timestamp, and with newest first it ends up last of
            // 30, at position 29.
            long t = System.currentTimeMillis();
            for (State.Page p : server.state().pages.values()) {
                server.state().rate(ada, p.urlid, 1, 0, t++);
            }
        }
        Intent intent = new Intent();
        intent.putExtra(LikesActivity.class.getCanonicalName() + ".KEY_USER_ID", ada.id);
        LikesActivity likes = Robolectric.buildActivity(LikesActivity.class, intent).setup().get();
        GridView grid = likes.findViewById(R.id.suListView);
        // The count is 30 as soon as the first answer arrives, even though that answer holds only
        // 16 pages. The positions not yet fetched answer null.
        TestSupport.waitFor(() -> grid.getCount() == 30 && grid.getItemAtPosition(0) != null);
        // The first answer holds 16; the rest come when the grid reaches them.
        assertNotNull(grid.getItemAtPosition(15));
        assertNull(grid.getItemAtPosition(16));
        // Asking the adapter for the view at position 20 makes the grid fetch the next stretch,
        // and the test waits for that item to arrive.
        grid.getAdapter().getView(20, null, grid);
        TestSupport.waitFor(() -> grid.getItemAtPosition(20) != null);
        // Newest first: the catalogue's first page was liked first.
        assertEquals("2001", ((UrlModel) grid.getItemAtPosition(29)).urlId);
    }

    @Test
    public void aTappedLikeIsShownThenStumbleBringsTheirOtherLikes() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("linus", "Stumble-2024");
        // The signed-in user likes two pages, so that user's own likes include at least these two
        // for the first check below.
        like("2001");
        like("2005");
        State.User linus, ada;
        synchronized (server.state()) {
            linus = server.state().userByName("linus");
            ada = server.state().userByName("ada");
            // Linus has seen all of ada's likes: they are still hers to stumble through.
            for (String id : ada.ratings.keySet()) {
                server.state().markSeen(linus, id);
            }
        }
        // The check runs for the signed-in user's own likes and then for the other user's. The
        // second run passes only if pages already marked seen are still served when stumbling
        // through likes.
        stumbleFromSecondLike(server, linus);
        stumbleFromSecondLike(server, ada);
    }

    /** Profile → Likes → the second like, then STUMBLE: both pages are the owner's likes. */
    private static void stumbleFromSecondLike(ApiServer server, State.User owner) throws Exception {
        Intent intent = new Intent();
        intent.putExtra(ProfileActivity.KEY_USER_ID, owner.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View likesButton = profile.getFragmentManager().findFragmentById(R.id.profile_fragment_likes).getView();
        String count;
        synchronized (server.state()) {
            // The expected badge counts only the owner's ratings of type 1, the type that the next
            // stumbled page is checked for below.
            count = String.valueOf(owner.ratings.values().stream().filter(r -> r.type == 1).count());
        }
        TestSupport.waitFor(() -> count.contentEquals(((TextView) likesButton.findViewById(R.id.profile_button_badge)).getText()));
        likesButton.performClick();
        LikesActivity likes = Robolectric.buildActivity(LikesActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        GridView grid = likes.findViewById(R.id.suListView);
        // The wait is for the second row's view and not just the count, because the tap below
        // needs a child view at position 1.
        TestSupport.waitFor(() -> grid.getCount() > 1 && grid.getChildAt(1) != null);
        String tapped = ((UrlModel) grid.getItemAtPosition(1)).urlId;
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class, shadowOf(likes).getNextStartedActivity()).setup().get();
        // The stumble screen must first show the tapped like. StumbleTest.shownPage reads which
        // page is on screen.
        assertEquals(tapped, StumbleTest.shownPage(server, stumble));
        stumble.findViewById(R.id.ab_custom_bottom_stumble).performClick();
        String next = StumbleTest.shownPage(server, stumble);
        // One stumble later, the page shown differs from the tapped one and must be one of the
        // owner's type-1 ratings.
        assertNotEquals(tapped, next);
        synchronized (server.state()) {
            assertEquals(1, owner.ratings.get(next).type);
        }
    }

    private static void like(String urlId) throws Exception {
        // Blocks until the rate-up request is answered and fails on an error, so the like is
        // recorded before anything reads it.
        ApiRequest request = Registry.apiClient.rateUrlUp(null, urlId, null);
        request.awaitCompletion();
        assertNull(request.error);
    }

    /**
     * Types the query into the screen's search box and submits it. The framework turns the
     * submission into an ACTION_SEARCH intent for the searchable activity with the box's app data;
     * Robolectric has no searchable configuration, so the intent is made here the same way.
     */
    private static Intent submitSearch(Activity activity, String query) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView box = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
        box.setQuery(query, false);
        // The search box keeps its app data in a private field with no getter, so it is read by
        // reflection.
        Field appData = SearchView.class.getDeclaredField("mAppSearchData");
        appData.setAccessible(true);
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        // setClass names the results screen directly, because no searchable activity can be looked
        // up here.
        intent.setClass(activity, LikesSearchResultsActivity.class);
        intent.putExtra(SearchManager.QUERY, box.getQuery().toString());
        intent.putExtra(SearchManager.APP_DATA, (Bundle) appData.get(box));
        return intent;
    }

    private static TextView findText(View v, String s) {
        // A depth-first search from v for a TextView whose text equals s exactly. The first match
        // in child order wins, and null means none; the waits above rely on that while views are
        // still loading.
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
