/*
 * Exercises push notifications against the stub API server. signInWithDevice adds a Google
 * account, signs in, waits until the server holds a device for the user and returns its
 * registration token. Tests make the server record pushes by calling it as another signed-in user
 * through post. deliverPushes then replays every push recorded for that token as a RECEIVE
 * broadcast and runs each GCMListenerService start that results. The notifications shown are read
 * from the shadow NotificationManager, and their content and delete PendingIntents are inspected
 * or fired. tearDown clears the current-user holder, the notification cache, the notification
 * database and TestSupport state, which outlive a single test.
 */
package com.obrotia.android.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.SettingsActivity;
import com.obrotia.android.app.activity.conversation.ConversationChatActivity;
import com.obrotia.android.app.cache.NotificationCache;
import com.obrotia.android.app.dialog.SignOutDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Push: the device registers after sign-in, the server's pushes go through the GCM stand-in (the
 * RECEIVE broadcast) to the app, which shows notifications whose taps open the matching screen.
 */
@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    /**
     * Both fields come from the Robolectric application, so the notification manager's shadow sees
     * every notification the app posts during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        // The current user, notification cache and notification database are singletons, so they
        // are cleared here to keep one test's notifications out of the next.
        ModelCurrentUser.clearInstance();
        NotificationCache.getInstance().clear();
        NotificationDatabase.getInstance().clearNotifications();
        TestSupport.tearDown();
    }

    @Test
    public void followPushShowsNotificationWhoseTapOpensThatProfile() throws Exception {
        ApiServer server = TestSupport.server();
        String token = signInWithDevice(server, "ada");
        State.User ada = server.state().userByName("ada");
        State.User grace;
        String graceSession;
        // The second user and its session are created under the state lock, because the server
        // reads the same State from its own request handling.
        synchronized (server.state()) {
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            grace.name = "Grace Hopper";
            graceSession = server.state().signIn(grace);
        }
        // The follow is sent with the second user's session, so the server records a push
        // addressed to the first user's device token.
        post("https://api.service.example/api/v2_0/connection/follow/" + ada.id, graceSession, "");

        deliverPushes(server, token);

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected for one follow.
        assertEquals(1, shown.size());
        assertEquals("Grace Hopper is now following you", text(shown.get(0)));
        // Notifications are posted on the "push" channel.
        assertEquals("push", shown.get(0).getChannelId());

        // getSavedIntent exposes the Intent wrapped in the content PendingIntent, so the tap can
        // be replayed by building the activity from it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(grace.id, tap.getIntExtra(ProfileActivity.KEY_USER_ID, -1));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, tap).setup().get();
        TextView name = profile.findViewById(R.id.profile_name);
        TestSupport.waitFor(() -> "Grace Hopper".equals(name.getText().toString()));
        // Opening the profile from the tap is expected to remove the notification, leaving the
        // manager empty.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void conversationPushesShareOneNotificationUntilDismissed() throws Exception {
        ApiServer server = TestSupport.server();
        String token = signInWithDevice(server, "ada");
        State.User ada = server.state().userByName("ada");
        String linusSession;
        synchronized (server.state()) {
            linusSession = server.state().signIn(server.state().userByName("linus"));
        }
        // The body is URL-encoded form data, where suUserIds%5B%5D is the key suUserIds[] with its
        // brackets escaped. The response JSON's id is the conversation id used by the later calls.
        String conversationId = new JSONObject(post("https://svc.service.example/convo/conversations", linusSession,
                "contentId=2001&suUserIds%5B%5D=" + ada.id + "&initialMessage=Look")).getString("id");
        // The follow-up comment produces a second push for the same conversation.
        post("https://svc.service.example/convo/conversations/" + conversationId + "/comments", linusSession,
                "message=Told%20you");

        deliverPushes(server, token);

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // Both conversation pushes are merged into one notification whose number field counts
        // them, so this reads 2.
        assertEquals(2, shown.get(0).number);
        assertEquals("Linus Berg replied about \"The Milky Way over the desert\"", text(shown.get(0)));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ConversationChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(conversationId, tap.getStringExtra(ConversationChatActivity.KEY_CONVERSATION_ID));

        // Firing the delete intent mimics the user dismissing the notification; the app must then
        // drop the stored entries for that conversation.
        shown.get(0).deleteIntent.send();
        TestSupport.waitFor(() -> NotificationDatabase.getInstance().countNotificationsById(conversationId) == 0);
    }

    @Test
    public void tokenRefreshReplacesTheDeviceOnTheServer() throws Exception {
        ApiServer server = TestSupport.server();
        String first = signInWithDevice(server, "ada");
        State.User ada = server.state().userByName("ada");

        // Starting the instance-ID listener with the RST command simulates a token reset; the
        // listener is expected to start the registration service rather than register itself.
        Robolectric.buildService(GCMInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID").putExtra("CMD", "RST")).create().startCommand(0, 1);
        // A one-element array lets the lambda store the started service intent, since a lambda
        // cannot assign a local variable.
        Intent[] registration = new Intent[1];
        TestSupport.waitFor(() -> (registration[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(GCMRegistrationService.class.getName(), registration[0].getComponent().getClassName());
        // The registration service is built and run by hand because Robolectric only records
        // service starts and does not run them.
        Robolectric.buildService(GCMRegistrationService.class, registration[0]).create().startCommand(0, 2);

        // Waits until the user has exactly one device and the old token is gone, proving a
        // replacement rather than an added device.
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return ada.devices.size() == 1 && !ada.devices.containsKey(first);
            }
        });
        assertTrue(ada.devices.containsKey(GoogleCloudMessagingHelper.getRegistrationId(app)));
    }

    @Test
    public void signOutUnregistersTheDevice() throws Exception {
        ApiServer server = TestSupport.server();
        signInWithDevice(server, "ada");
        State.User ada = server.state().userByName("ada");
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A one-element array lets the completion callback set a flag that the waitFor lambda
        // reads.
        boolean[] done = new boolean[1];
        SignOutDialog.display(host, () -> done[0] = true);
        // Confirms the sign-out through the dialog's yes button, which starts the sign-out and
        // later calls the callback.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();

        TestSupport.waitFor(() -> done[0]);
        synchronized (server.state()) {
            assertTrue(ada.devices.isEmpty());
        }
        // After sign-out the locally stored registration id reads as an empty string.
        assertEquals("", GoogleCloudMessagingHelper.getRegistrationId(app));
    }

    /** Signs in on a device with a Google account and waits until the device is registered. */
    private String signInWithDevice(ApiServer server, String name) throws Exception {
        // A Google-type account is added before signing in, since the device registration that
        // follows sign-in is waited on here.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name + "@gmail.example", "com.google"));
        State.User user = server.state().userByName(name);
        TestSupport.signIn(name, "Stumble-2024");
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return !user.devices.isEmpty();
            }
        });
        // The token the app stored must be the key of a device on the server, tying the local
        // registration to the server record.
        String token = GoogleCloudMessagingHelper.getRegistrationId(app);
        assertTrue(user.devices.containsKey(token));
        return token;
    }

    /** Another user's client calling the server. */
    private static String post(String url, String session, String form) throws Exception {
        // Sends a form POST with the given session in the access-token header and returns the
        // response body as UTF-8. Any status other than 200 fails the test before the body is
        // read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Su-AccessTokenKey", session);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** What Google's service does: hands each message sent to this device's token to the app. */
    private void deliverPushes(ApiServer server, String token) throws Exception {
        // Push data is copied out under the state lock and broadcast afterwards, so the lock is
        // not held while the app handles the messages.
        List<Map<String, String>> messages = new ArrayList<>();
        synchronized (server.state()) {
            for (State.Push push : server.state().pushes) {
                // Only pushes addressed to this token are replayed; pushes for other devices stay
                // undelivered.
                if (push.token.equals(token)) {
                    messages.add(push.data);
                }
            }
        }
        for (Map<String, String> data : messages) {
            // setPackage limits the broadcast to this app's receivers.
            Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            receive.putExtra("from", "YOUR_GCM_SENDER_ID");
            // Each entry of the push's data becomes a string extra, as in a GCM message.
            for (Map.Entry<String, String> e : data.entrySet()) {
                receive.putExtra(e.getKey(), e.getValue());
            }
            app.sendBroadcast(receive);
            // A waitFor whose condition is already true is called before the started services are
            // read.
            TestSupport.waitFor(() -> true);
            Intent service;
            // Drains every recorded service start, but runs only those for GCMListenerService;
            // other starts are discarded by the loop.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (GCMListenerService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(GCMListenerService.class, service).create().startCommand(0, 1);
                }
            }
        }
    }
}
