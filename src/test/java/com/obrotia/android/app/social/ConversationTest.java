/*
 * Drives the app's conversations end to end against the test's API server. Conversations are
 * started from the share bar or from another app's shared link, a send with nobody chosen is
 * refused, an address-book contact is invited, and a participant is followed. Two users also
 * exchange messages within one app process. They take turns: switchUser signs out through
 * SignOutDialog and signs the other user in. deliverPushes acts as the push service, feeding the
 * server's recorded pushes for one device token to the app's listener service. Helpers find views
 * by their text (findText, contactRow), read chat rows (chatShows), and create conversations
 * directly in State (adasConversationId). Server state is read or changed only under the State
 * lock, and both TestSupport and FreshProcess are reset after each test.
 */
package com.obrotia.android.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ShareCenterActivity;
import com.obrotia.android.app.activity.conversation.ConversationChatActivity;
import com.obrotia.android.app.activity.conversation.ConversationComposeActivity;
import com.obrotia.android.app.activity.conversation.ConversationInviteActivity;
import com.obrotia.android.app.activity.conversation.ConversationParticipantActivity;
import com.obrotia.android.app.activity.conversation.ShareConversationComposeActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.dialog.SignOutDialog;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.app.notification.GCMListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class ConversationTest {

    /**
     * Both resets run after each test, TestSupport's teardown first and then FreshProcess.reset.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
        FreshProcess.reset();
    }

    /** A contact row of the compose/invite page whose name is shown as given. */
    static View contactRow(Activity activity, String name) {
        // Finds the first view anywhere in the window whose text is exactly the name, then climbs
        // its parents until one has the container id. It returns null if the name is not shown or
        // no ancestor has that id.
        View n = findText(activity.getWindow().getDecorView(), name);
        while (n != null && n.getId() != R.id.container) {
            // Once a parent is not a View, such as the view root above the decor view, n becomes
            // null and the climb stops.
            n = n.getParent() instanceof View ? (View) n.getParent() : null;
        }
        return n;
    }

    @Test
    public void sharedPageIsSeenRepliedToAndTheReplyPolled() throws Exception {
        ApiServer server = TestSupport.server();
        State.User linus;
        synchronized (server.state()) {
            // A device token is added for the second user so the server records pushes meant for
            // him; deliverPushes later hands those to the app.
            linus = server.state().userByName("linus");
            // Linus's phone, where the server's pushes for him go.
            State.Device phone = new State.Device();
            phone.token = "linus-phone";
            linus.devices.put(phone.token, phone);
        }
        TestSupport.signIn("ada", "Stumble-2024");
        // Ada shares the page she is looking at: the share bar's chooser lists the app's own
        // conversation entry first.
        ActivityController<StumbleActivity> adaApp = ActivityCenterTest.startApp();
        StumbleActivity stumble = adaApp.get();
        ((ViewGroup) stumble.findViewById(R.id.ab_custom_bottom_share_curve_root)).getChildAt(0).performClick();
        // The send-to button is clicked again on every poll, because a click before a page is on
        // screen opens no chooser.
        TestSupport.waitFor(() -> {
            stumble.findViewById(R.id.button_share_send_to).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.customShareGrid);
        // Entry 0 is the app's own conversation entry, which starts the compose screen instead of
        // an outside app.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent share = shadowOf(stumble).getNextStartedActivity();
        assertEquals(ConversationComposeActivity.class.getName(), share.getComponent().getClassName());
        // The compose intent carries the url id of the page on screen, which the conversation must
        // later name as its content.
        String urlId = share.getStringExtra("KEY_URL_ID");

        ActivityController<ConversationComposeActivity> compose = Robolectric.buildActivity(ConversationComposeActivity.class, share).setup();
        Activity composer = compose.get();
        // Contact rows load after the screen starts, so the test waits for the row before clicking
        // it.
        TestSupport.waitFor(() -> contactRow(composer, "Linus Berg") != null);
        contactRow(composer, "Linus Berg").performClick();
        EditText message = composer.findViewById(R.id.contacts_message_text);
        // The message field is waited for until it is shown, which follows picking a contact.
        TestSupport.waitFor(message::isShown);
        message.setText("Look at this sky");
        composer.findViewById(R.id.contacts_button_send).performClick();
        TestSupport.waitFor(composer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        // The new conversation's id comes back to the caller in the result intent under
        // KEY_CONVERSATION_ID.
        String conversationId = shadowOf(composer).getResultIntent().getStringExtra(ConversationComposeActivity.KEY_CONVERSATION_ID);
        synchronized (server.state()) {
            State.Conversation c = server.state().conversations.get(conversationId);
            // Two participants, the second user expected at index 1 after the creator; the message
            // typed is the conversation's first event.
            assertEquals(2, c.participants.size());
            assertEquals(urlId, c.contentId);
            assertEquals(linus.id, c.participants.get(1).suUserId);
            assertEquals("Look at this sky", c.events.get(0).message);
        }
        // The compose screen is destroyed and the stumble screen stopped, so neither is running
        // while the chat screens take over.
        compose.pause().stop().destroy();
        adaApp.pause().stop();

        // Ada keeps the conversation open: it loads, then polls. (Compose hands the conversation back
        // to its caller; the chat screen's own start opens it, as nothing in the app does for its creator.)
        ActivityController<ConversationChatActivity> adaChat = Robolectric.buildActivity(ConversationChatActivity.class,
                ConversationChatActivity.createIntent(RuntimeEnvironment.getApplication(), conversationId)).setup();
        // chatShows reads the list's items, so this waits for the chat's first load to include the
        // opening message.
        TestSupport.waitFor(() -> chatShows(adaChat.get(), "Look at this sky"));
        // From here the process acts as the second user; the first user's chat is only stopped
        // below, not destroyed, so it can be resumed later.
        switchUser(adaChat.get(), "linus");
        adaChat.pause().stop();

        // Linus: the share is in his share center, and the push tells him about it.
        deliverPushes(server, "linus-phone");
        // startApp now routes the second user through the splash screen, since he is the one
        // signed in.
        ActivityController<StumbleActivity> app = ActivityCenterTest.startApp();
        ListView nav = app.get().findViewById(R.id.navigation_listview);
        // Row 0 of the drawer opens the share center, where the shared conversation must be the
        // only item.
        nav.getChildAt(0).findViewById(R.id.drawer_ripple_button).performClick();
        Intent open = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ShareCenterActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ShareCenterActivity> center = Robolectric.buildActivity(ShareCenterActivity.class, open).setup();
        ListView list = center.get().findViewById(R.id.suListView);
        TestSupport.waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Look at this sky", ((TextView) row.findViewById(R.id.ac_item_name_message)).getText().toString());
        // The share center is destroyed and the app stopped before the notification is opened.
        center.pause().stop().destroy();
        app.pause().stop();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification may be showing after the pushes for this device are delivered.
        assertEquals(1, shown.size());
        // getSavedIntent reads the intent inside the notification's PendingIntent; tapping it must
        // open the chat screen.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ConversationChatActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<ConversationChatActivity> linusChat = Robolectric.buildActivity(ConversationChatActivity.class, tap).setup();
        TestSupport.waitFor(() -> chatShows(linusChat.get(), "Look at this sky"));
        EditText reply = linusChat.get().findViewById(R.id.messageText);
        reply.setText("Wonderful, thanks!");
        linusChat.get().findViewById(R.id.messageSend).performClick();
        // Waits for the server to hold the reply as the conversation's second event.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return server.state().conversations.get(conversationId).events.size() == 2;
            }
        });
        // The reply must also appear in the second user's own chat list.
        TestSupport.waitFor(() -> chatShows(linusChat.get(), "Wonderful, thanks!"));
        // Switches back, so the resumed chat below runs as the first user again.
        switchUser(linusChat.get(), "ada");
        linusChat.pause().stop().destroy();

        // Back on Ada's screen, the next poll brings the reply.
        adaChat.start().resume();
        // Sixty-one simulated seconds pass on the main looper, so any poll the chat screen
        // schedules for a minute or less runs at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> chatShows(adaChat.get(), "Wonderful, thanks!"));
        // The panel is down, so the chat head counts the unseen reply and shows it.
        TextView badge = adaChat.get().findViewById(R.id.chat_head_badge);
        // The chat head's badge must show the count of one unseen message, the reply.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals("Wonderful, thanks!", ((TextView) adaChat.get().findViewById(R.id.chat_head_message)).getText().toString());
    }

    /** Another app's share of a link: resolved through the manifest to the app's share-to-people screen. */
    static Activity shareFromAnotherApp(String link) {
        // Builds the same SEND intent another app would send, with no component.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // Queries the manifest's filters for that intent. If ShareConversationComposeActivity is
        // among the matches, the intent is pointed at it; the activity is built from the intent
        // either way.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            if (info.activityInfo.name.equals(ShareConversationComposeActivity.class.getName())) {
                send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return Robolectric.buildActivity(ShareConversationComposeActivity.class, send).setup().get();
    }

    /** Picks Linus, types the message and sends; the screen closes once the conversation exists. */
    static void sendToLinus(Activity composer, String text) throws Exception {
        // Contact rows load after the screen starts, so the test waits for the row before clicking
        // it.
        TestSupport.waitFor(() -> contactRow(composer, "Linus Berg") != null);
        contactRow(composer, "Linus Berg").performClick();
        EditText message = composer.findViewById(R.id.contacts_message_text);
        // The message field is waited for until it is shown, which follows picking the contact.
        TestSupport.waitFor(message::isShown);
        message.setText(text);
        composer.findViewById(R.id.contacts_button_send).performClick();
        // The screen finishing is the sign that the conversation has been created.
        TestSupport.waitFor(composer::isFinishing);
    }

    @Test
    public void linkSharedFromAnotherAppIsLookedUpAndSharedWithAStumbler() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        Activity composer = shareFromAnotherApp("http://skyward.pages.service.example/milky-way-over-the-desert");
        TextView title = composer.findViewById(R.id.header_title);
        // The header shows the page's title once the shared link has been looked up on the server.
        TestSupport.waitFor(() -> "The Milky Way over the desert".equals(title.getText().toString()));
        sendToLinus(composer, "Found this");
        synchronized (server.state()) {
            // Takes the first conversation in the map; this test creates only one.
            State.Conversation c = server.state().conversations.values().iterator().next();
            // The link is expected to resolve to the server's page 2001, and the second user to be
            // the second participant.
            assertEquals("2001", c.contentId);
            assertEquals(server.state().userByName("linus").id, c.participants.get(1).suUserId);
            assertEquals("Found this", c.events.get(0).message);
        }
    }

    @Test
    public void linkTheServiceDoesNotKnowIsSubmittedBeforeItIsShared() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        String link = "http://skyward.pages.service.example/comet-tonight";
        // This address has no page on the server before the share, so the compose screen must
        // submit it first.
        sendToLinus(shareFromAnotherApp(link), "New one");
        synchronized (server.state()) {
            State.Page page = server.state().pageByUrl(link);
            // The new page's discoverer is the sharer, and the conversation is about the new
            // page's url id.
            assertEquals("ada", server.state().user(page.discovererId).username);
            assertEquals(page.urlid, server.state().conversations.values().iterator().next().contentId);
        }
    }

    @Test
    public void sendingWithNobodyChosenIsRefused() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        Activity composer = shareFromAnotherApp("http://skyward.pages.service.example/milky-way-over-the-desert");
        // Waiting for the contact rows makes the send below be refused for having nobody chosen,
        // not because the screen was still loading.
        TestSupport.waitFor(() -> contactRow(composer, "Linus Berg") != null);
        composer.findViewById(R.id.contacts_button_send).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal is a toast with the invalid-contact text.
        assertEquals(composer.getString(R.string.conversation_invalid_contact_error), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(composer.isFinishing());
        synchronized (server.state()) {
            // No conversation was created on the server.
            assertTrue(server.state().conversations.isEmpty());
        }
    }

    /** The phone's address book: one contact with an e-mail address. */
    public static class AddressBook extends TestSupport.AddressBookProvider {

        /**
         * Every query gets the same single row, whatever the uri, selection or order. The five
         * values are placed by position, so they line up only with a five-column projection in the
         * order the app asks for. A projection of any other length makes addRow throw.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"m1", "Margaret Hamilton", "", "margaret@mail.service.example",
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            return rows;
        }

    }

    /** A conversation Ada started with Linus (and others), and Ada's chat screen on it. */
    static ActivityController<ConversationChatActivity> adasConversation(ApiServer server, String... others) throws Exception {
        // Opens the chat through ConversationChatActivity.createIntent and waits until the opening
        // message is listed, so callers get a loaded chat.
        ActivityController<ConversationChatActivity> chat = Robolectric.buildActivity(ConversationChatActivity.class,
                ConversationChatActivity.createIntent(RuntimeEnvironment.getApplication(), adasConversationId(server, others))).setup();
        TestSupport.waitFor(() -> chatShows(chat.get(), "Look at this sky"));
        return chat;
    }

    /** Ada's conversation about a page with the others, Ada signed in. */
    static String adasConversationId(ApiServer server, String... others) throws Exception {
        String id;
        synchronized (server.state()) {
            State st = server.state();
            // The conversation is about url content 2001. The creator is added first, then each
            // named user in argument order, so participant indexes follow the arguments, starting
            // at 1.
            State.Conversation c = st.newConversation(st.userByName("ada"), "url", "2001");
            State.Participant creator = st.addParticipant(c, st.userByName("ada"), null, null);
            for (String other : others) {
                st.addParticipant(c, st.userByName(other), null, null);
            }
            // The create event is attributed to the creator and carries the opening message that
            // adasConversation waits for.
            st.addEvent(c, "create", "Look at this sky", creator);
            id = c.id;
        }
        // The first user is signed in only after the server data exists.
        TestSupport.signIn("ada", "Stumble-2024");
        return id;
    }

    /**
     * Searches depth first, children in index order, and returns the first TextView whose text
     * equals exactly; the root view itself is checked first. Returns null when nothing matches.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition doubles as the type check: a view that is not a ViewGroup has no
        // children to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void invitesAnAddressBookContactByEmailFromTheChatMenu() throws Exception {
        ApiServer server = TestSupport.server();
        // The contacts permission is granted and AddressBook is registered under the contacts
        // authority, so the invite screen's contact query gets that single row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ConversationChatActivity chat = adasConversation(server, "linus").get();

        shadowOf(chat).clickMenuItem(R.id.menu_view_content_view_participants);
        // Checks that the participants menu item starts ConversationParticipantActivity. That
        // check also consumes the intent, so the next one read is the invite screen's.
        assertEquals(ConversationParticipantActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        shadowOf(chat).clickMenuItem(R.id.menu_view_content_invite_more);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversationInviteActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ConversationInviteActivity> invite = Robolectric.buildActivity(ConversationInviteActivity.class, next).setup();
        Activity inviter = invite.get();
        // Waits for the view whose text is "E-mail", then clicks it so the e-mail contacts are
        // listed.
        TestSupport.waitFor(() -> findText(inviter.getWindow().getDecorView(), "E-mail") != null);
        findText(inviter.getWindow().getDecorView(), "E-mail").performClick();
        TestSupport.waitFor(() -> contactRow(inviter, "Margaret Hamilton") != null);
        contactRow(inviter, "Margaret Hamilton").performClick();
        EditText message = inviter.findViewById(R.id.contacts_message_text);
        TestSupport.waitFor(message::isShown);
        message.setText("Come and see");
        inviter.findViewById(R.id.contacts_button_send).performClick();
        TestSupport.waitFor(inviter::isFinishing);
        // Sending closes the invite screen and shows the invited-success toast.
        assertEquals(inviter.getString(R.string.conversation_chat_invited_success), ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            State.Conversation c = server.state().conversations.values().iterator().next();
            // The invited address is the third participant, at index 2. The invite message is the
            // second event, after the create event.
            assertEquals(3, c.participants.size());
            assertEquals("margaret@mail.service.example", c.participants.get(2).email);
            assertEquals("Come and see", c.events.get(1).message);
        }
    }

    @Test
    public void theSharedPageHeadsTheChatInEachRowViewThatShowsIt() throws Exception {
        ActivityController<ConversationChatActivity> chat = adasConversation(TestSupport.server(), "linus");
        ListView list = chat.get().findViewById(R.id.conversations_chat_panel_full_list_view);
        // The first laid-out row must already show a page title that is not empty.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.header_title)).getText().toString();
        assertFalse(title.isEmpty());
        // A list with no row view to reuse asks for a new one.
        View row = list.getAdapter().getView(0, null, list);
        // A row view built fresh, with no view to reuse, must show the same title.
        assertEquals(title, ((TextView) row.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void followsAParticipantFromTheParticipantList() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace;
        synchronized (server.state()) {
            // A third user, created just for this test, who the first user is not yet following.
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            grace.name = "Grace Hopper";
        }
        // Straight after start, the participants screen as the chat's menu opens it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain activity so its started intent can be read back and built
        // into the participants screen.
        ConversationParticipantActivity.start(from, adasConversationId(server, "linus", "grace"));
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity participants = Robolectric.buildActivity(ConversationParticipantActivity.class, next).setup().get();
        // The list is the fragment's whole view, which takes the fragment's id.
        ListView list = participants.findViewById(R.id.fragment_conversation_participants);
        // stepUntil waits for three items and three laid-out rows: the signed-in user, then the
        // two others in the order adasConversationId added them.
        TestSupport.stepUntil(() -> list.getCount() == 3 && list.getChildCount() == 3);
        TextView you = list.getChildAt(0).findViewById(R.id.status);
        TextView following = list.getChildAt(1).findViewById(R.id.status);
        TextView follow = list.getChildAt(2).findViewById(R.id.status);
        // Row 0 is the signed-in user and is labelled as such.
        assertEquals(participants.getString(R.string.conversation_participant_you), you.getText().toString());
        // Ada's following list comes with its own answer; the rows are redrawn with it.
        TestSupport.waitFor(() -> participants.getString(R.string.conversation_participant_following).equals(following.getText().toString()));
        // The new user's row offers a follow button.
        assertEquals(participants.getString(R.string.conversation_participant_follow), follow.getText().toString());
        follow.performClick();
        // After the click, the row's label turns to following, and the server's following set must
        // hold the new user.
        TestSupport.waitFor(() -> participants.getString(R.string.conversation_participant_following).equals(follow.getText().toString()));
        synchronized (server.state()) {
            assertTrue(server.state().userByName("ada").following.contains(grace.id));
        }
    }

    static boolean chatShows(Activity chat, String text) {
        // Scans adapter items rather than laid-out rows, so messages scrolled out of view still
        // count. The match is by substring.
        ListView list = chat.findViewById(R.id.conversations_chat_panel_full_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf turns a null other-text into the string "null" instead of throwing.
            if (String.valueOf(((ModelConversationMessage) list.getItemAtPosition(i)).getOtherText()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Signs out the way the app's sign-out dialog does (clearing per-user state), then signs in as name. */
    static void switchUser(Activity host, String name) throws Exception {
        // The dialog's callback sets the flag; waiting on it ensures sign-out has finished before
        // the next sign-in.
        final boolean[] done = new boolean[1];
        // The dialog is shown on the given host and its yes button clicked, so sign-out runs
        // through the app's own dialog code.
        SignOutDialog dialog = new SignOutDialog(host);
        dialog.setCallback(() -> done[0] = true);
        dialog.show();
        dialog.findViewById(R.id.dialog_yes).performClick();
        TestSupport.waitFor(() -> done[0]);
        TestSupport.signIn(name, "Stumble-2024");
    }

    /** What the push service does: hands each message sent to the device's token to the app. */
    static void deliverPushes(ApiServer server, String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> messages = new ArrayList<>();
        // Matching pushes are copied under the lock and delivered after it is released, so the
        // app's handling can reach the server without the test holding State.
        synchronized (server.state()) {
            for (State.Push push : server.state().pushes) {
                if (push.token.equals(token)) {
                    messages.add(push.data);
                }
            }
        }
        for (Map<String, String> data : messages) {
            // Each push's data map becomes a Bundle of strings, the form onMessageReceived takes.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            // A new service instance is created for each message, created but never started.
            GCMListenerService service = Robolectric.buildService(GCMListenerService.class).create().get();
            service.onMessageReceived("YOUR_GCM_SENDER_ID", bundle);
            TestSupport.waitFor(() -> true);
        }
    }
}
