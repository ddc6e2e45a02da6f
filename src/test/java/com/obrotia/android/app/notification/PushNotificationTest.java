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
import com.obrotia.android.app.activity.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Push: the device registers after sign-in, the server's push goes through the GCM stand-in
 * (the RECEIVE broadcast) to the app, which shows a notification whose tap opens the profile.
 */
@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void followPushShowsNotificationWhoseTapOpensThatProfile() throws Exception {
        ApiServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ada@gmail.example", "com.google"));
        State.User ada = server.state().userByName("ada");
        TestSupport.signIn("ada", "Stumble-2024");
        TestSupport.waitFor(() -> {
            synchronized (server.state()) {
                return !ada.devices.isEmpty();
            }
        });
        String token = GoogleCloudMessagingHelper.getRegistrationId(app);
        assertTrue(ada.devices.containsKey(token));

        State.User grace;
        String graceSession;
        synchronized (server.state()) {
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            grace.name = "Grace Hopper";
            graceSession = server.state().signIn(grace);
        }
        HttpURLConnection follow = (HttpURLConnection) new URL(
                "https://api.service.example/api/v2_0/connection/follow/" + ada.id).openConnection();
        follow.setRequestMethod("POST");
        follow.setRequestProperty("X-Su-AccessTokenKey", graceSession);
        assertEquals(200, follow.getResponseCode());

        deliverPushes(server, token);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Grace Hopper is now following you",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, tap).setup().get();
        TextView name = profile.findViewById(R.id.profile_name);
        assertEquals(grace.id, tap.getIntExtra(ProfileActivity.KEY_USER_ID, -1));
        TestSupport.waitFor(() -> "Grace Hopper".equals(name.getText().toString()));
        assertEquals(0, shadowOf(manager).size());
    }

    /** What Google's service does: hands each message sent to this device's token to the app. */
    static void deliverPushes(ApiServer server, String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> messages = new ArrayList<>();
        synchronized (server.state()) {
            for (State.Push push : server.state().pushes) {
                if (push.token.equals(token)) {
                    messages.add(push.data);
                }
            }
        }
        for (Map<String, String> data : messages) {
            Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            receive.putExtra("from", "YOUR_GCM_SENDER_ID");
            for (Map.Entry<String, String> e : data.entrySet()) {
                receive.putExtra(e.getKey(), e.getValue());
            }
            app.sendBroadcast(receive);
            TestSupport.waitFor(() -> true);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (GCMListenerService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(GCMListenerService.class, service).create().startCommand(0, 1);
                }
            }
        }
    }
}
