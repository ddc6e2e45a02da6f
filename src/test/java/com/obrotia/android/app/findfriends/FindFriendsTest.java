/*
 * Exercises the find-friends screen against the stub server in four ways. The toolbar search shows
 * a matching user and follows them. The address-book tab, fed by a fake contacts provider, has a
 * follow-all button that follows the matched user. The Facebook and Twitter tabs run their auth
 * screens, take back the result and list the linked friend. Each test seeds an extra user under
 * the server state's lock, signs in and builds the activity, then drives tab fragments it finds by
 * class in the fragment manager. connect returns the auth request a tab started, and that request
 * is both built as the auth screen and used to feed its result back.
 */
package com.obrotia.android.app.findfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.FacebookAuthActivity;
import com.obrotia.android.app.activity.TwitterAuthActivity;
import com.obrotia.android.app.activity.find_friends.FindFriendsActivity;
import com.obrotia.android.app.fragment.find_friends.FindFriendsAddressBookFragment;
import com.obrotia.android.app.fragment.find_friends.FindFriendsFacebookFragment;
import com.obrotia.android.app.fragment.find_friends.FindFriendsTwitterFragment;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.widget.slidingtabs.SuSlidingTabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubserver.ApiServer;
import stubserver.State;

/** Find friends: search by name, the address-book tab, following the stumblers found. */
@RunWith(AppTestRunner.class)
public class FindFriendsTest {

    @After
    public void tearDown() {
        ModelCurrentUser.clearInstance();
        // Logs out of the Facebook SDK login manager so a login made by the Facebook test is not
        // seen by later tests.
        LoginManager.getInstance().logOut();
        TestSupport.tearDown();
    }

    @Test
    public void searchFindsAUserByNameAndFollowsThem() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace = newUser(server, "grace", "Grace Hopper");
        State.User ada = server.state().userByName("ada");
        TestSupport.signIn("ada", "Stumble-2024");
        FindFriendsActivity activity = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        ListView results = activity.findViewById(R.id.find_friends_search_list_view);

        // A one-letter query keeps the tabs showing and the results list hidden; the longer query
        // below brings the results list up.
        search.setQuery("g", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        search.setQuery("hopper", false);
        // The search is answered asynchronously; only the seeded user's name contains "hopper", so
        // the adapter settles at one row.
        TestSupport.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Lays the list out first so getChildAt(0) returns a real row view.
        View row = layOut(results).getChildAt(0);
        assertEquals("Grace Hopper",
                ((TextView) row.findViewById(R.id.list_item_find_friends_name)).getText().toString());
        row.findViewById(R.id.list_item_action_follow).performClick();
        // Following goes through the server; the wait holds the state lock while reading the
        // signed-in user's following set.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.following.contains(grace.id);
            }
        });
    }

    @Test
    public void addressBookTabMatchesAContactsEmailToAStumblerAndFollowsAll() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace = newUser(server, "grace", "Grace Hopper");
        State.User ada = server.state().userByName("ada");
        // Registers the AddressBook class below for the contacts authority, so the address-book
        // tab reads the three rows it returns.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        TestSupport.signIn("ada", "Stumble-2024");
        FindFriendsActivity activity = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        View tab = tab(activity, FindFriendsAddressBookFragment.class).getView();
        ListView friends = tab.findViewById(R.id.suListView);
        Button followAll = tab.findViewById(R.id.buttonFollow);

        // Of the three contacts only the first e-mail belongs to a user, so the list settles at
        // one row.
        TestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        View row = layOut(friends).getChildAt(0);
        assertEquals("Grace Hopper",
                ((TextView) row.findViewById(R.id.list_item_find_friends_name)).getText().toString());
        assertEquals(View.VISIBLE, followAll.getVisibility());
        // Before the tap the signed-in user does not follow the matched user yet.
        assertFalse(ada.following.contains(grace.id));

        followAll.performClick();
        // The button text changing to the following-all string marks the request as done; the
        // follow is then checked on the server.
        TestSupport.waitFor(() -> activity.getString(R.string.btn_action_following_all)
                .equals(followAll.getText().toString()));
        synchronized (server.state()) {
            assertTrue(ada.following.contains(grace.id));
        }
    }

    @Test
    public void facebookTabLinksTheAccountAndListsFriends() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada = server.state().userByName("ada");
        synchronized (server.state()) {
            // Gives the new user a Facebook id and maps the SDK test user's key to that id in
            // externalFriends, so the server has a friend to return for the linked account.
            newUser(server, "grace", "Grace Hopper").fbId = "100000000000002";
            server.state().externalFriends.put("fb:" + LoginManager.TEST_USER_ID, Collections.singleton("100000000000002"));
        }
        TestSupport.signIn("ada", "Stumble-2024");
        FindFriendsActivity activity = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        // Page 1 of the sliding tabs holds the Facebook fragment.
        Intent request = connect(activity, 1, FindFriendsFacebookFragment.class);
        FacebookAuthActivity auth = Robolectric.buildActivity(FacebookAuthActivity.class, request).setup().get();
        TestSupport.waitFor(auth::isFinishing);
        // The auth screen must finish with result code 10, which is then passed back unchanged as
        // the code the find-friends screen receives.
        assertEquals(10, shadowOf(auth).getResultCode());
        synchronized (server.state()) {
            // what Facebook would say about the token: it belongs to its signed-in test account
            server.state().fbTokens.put(FacebookAuthActivity.getTokenInfo(shadowOf(auth).getResultIntent())
                    .getAccessToken(), LoginManager.TEST_USER_ID);
        }
        // Delivers the auth result to the find-friends screen as if the auth screen had returned,
        // using the request recorded by connect.
        shadowOf(activity).receiveResult(request, 10, shadowOf(auth).getResultIntent());

        assertFriendListed(activity, FindFriendsFacebookFragment.class, "Grace Hopper");
        synchronized (server.state()) {
            // Linking stored the SDK test user's id as the signed-in user's Facebook id.
            assertEquals(LoginManager.TEST_USER_ID, ada.fbId);
        }
    }

    @Test
    public void twitterTabAuthorizesLinksTheAccountAndListsFriends() throws Exception {
        ApiServer server = TestSupport.server();
        State.User ada = server.state().userByName("ada");
        synchronized (server.state()) {
            newUser(server, "grace", "Grace Hopper").twitterId = "1000000002";
            // Maps the key twitter:1000000001 to the new user's Twitter id; at the end, 1000000001
            // is expected as the signed-in user's Twitter id.
            server.state().externalFriends.put("twitter:1000000001", Collections.singleton("1000000002"));
        }
        TestSupport.signIn("ada", "Stumble-2024");
        FindFriendsActivity activity = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        // Page 2 of the sliding tabs holds the Twitter fragment.
        Intent request = connect(activity, 2, FindFriendsTwitterFragment.class);
        TwitterAuthActivity auth = Robolectric.buildActivity(TwitterAuthActivity.class, request).setup().get();
        // The auth screen puts a WebView into its content view; the test waits for that child and
        // reads the URL it loaded.
        TestSupport.waitFor(() -> ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        String authorizationPage = shadowOf(page).getLastLoadedUrl();
        // The authorization page itself must load inside the WebView, so the client returns false
        // for it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorizationPage));
        // Sends a callback URL carrying the oauth_token from the authorization URL and a verifier,
        // as a redirect after approval; the auth screen is then expected to finish.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "stumbleuponfortwitter://callback?oauth_token="
                + Uri.parse(authorizationPage).getQueryParameter("oauth_token") + "&oauth_verifier=approved");
        TestSupport.waitFor(auth::isFinishing);
        assertEquals(10, shadowOf(auth).getResultCode());
        shadowOf(activity).receiveResult(request, 10, shadowOf(auth).getResultIntent());

        assertFriendListed(activity, FindFriendsTwitterFragment.class, "Grace Hopper");
        synchronized (server.state()) {
            assertEquals("1000000001", ada.twitterId);
        }
    }

    /** Opens a network's tab, which offers to connect (not linked yet), taps connect; returns the auth request. */
    private static Intent connect(FindFriendsActivity activity, int page, Class<? extends Fragment> type)
            throws Exception {
        ((SuSlidingTabs) activity.findViewById(R.id.sliding_tabs)).setCurrentPage(page);
        // The tab's fragment may not be in the fragment manager right after the page change, so
        // tab can return null at first.
        TestSupport.waitFor(() -> tab(activity, type) != null);
        Button connect = tab(activity, type).getView().findViewById(R.id.buttonConnect);
        // The connect button is not necessarily visible at once, so the test waits for it before
        // tapping.
        TestSupport.waitFor(() -> connect.getVisibility() == View.VISIBLE);
        connect.performClick();
        // The tap starts the auth activity for a result; that intent is returned to the caller.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void assertFriendListed(FindFriendsActivity activity, Class<? extends Fragment> type, String name)
            throws Exception {
        ListView friends = tab(activity, type).getView().findViewById(R.id.suListView);
        // Each network test seeds one friend, so the list settles at one row whose name is
        // compared.
        TestSupport.waitFor(() -> friends.getAdapter().getCount() == 1);
        assertEquals(name, ((TextView) layOut(friends).getChildAt(0)
                .findViewById(R.id.list_item_find_friends_name)).getText().toString());
    }

    /** The device's address book: a stumbler's e-mail, an address nobody uses, a contact without e-mail. */
    public static class AddressBook extends TestSupport.AddressBookProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, selection, arguments and sort order and returns the same three
            // rows; each row holds two values in projection order, so MatrixCursor.addRow throws
            // unless the projection has exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Grace H.", "grace@mail.service.example"});
            cursor.addRow(new Object[] {"Nobody", "nobody@elsewhere.example"});
            // A null e-mail gives a contact that cannot match any user.
            cursor.addRow(new Object[] {"No Mail", null});
            return cursor;
        }

    }

    private static State.User newUser(ApiServer server, String username, String name) {
        // Creates the user under the state lock with an e-mail of the username at the domain the
        // address book's first contact uses, which is how that contact matches.
        synchronized (server.state()) {
            State.User u = server.state().newUser(username, username + "@mail.service.example", "Stumble-2024");
            u.name = name;
            return u;
        }
    }

    private static Fragment tab(FindFriendsActivity activity, Class<? extends Fragment> type) {
        // Returns the first added fragment of the given class, or null while there is none;
        // callers wait on that null.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Lays the list out so its rows exist as child views. */
    private static ListView layOut(ListView list) {
        // Measures with exact 480 by 800 specs and lays out at that size so the ListView creates
        // child views for its visible rows; without this, getChildAt(0) would have nothing to
        // return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
