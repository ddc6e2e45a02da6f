package com.obrotia.android.app.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ShareTrialTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void trial() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        stubserver.ApiServer srv = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        StumbleActivity act = Robolectric.buildActivity(StumbleActivity.class, next).setup().get();
        try { TestSupport.waitFor(() -> {
            TextView t = act.findViewById(R.id.header_title);
            return t != null && t.getText().length() > 0;
        }); } catch (Throwable e) { System.out.println("NO TITLE"); }
        synchronized (srv.state()) { for (stubserver.State.User u : srv.state().users.values()) System.out.println("SERVED " + u.username + " " + u.served); }
        TextView t = act.findViewById(R.id.header_title);
        System.out.println("TITLE1 " + t.getText());
        android.view.ViewGroup root = act.findViewById(R.id.ab_custom_bottom_share_curve_root);
        root.getChildAt(0).performClick();
        act.findViewById(R.id.button_share_send_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        dump(act.getWindow().getDecorView(), "");
    }

    static void dump(android.view.View v, String ind) {
        String extra = "";
        if (v instanceof TextView) extra = " text=" + ((TextView) v).getText();
        if (v instanceof android.webkit.WebView) extra = " url=" + shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + extra);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
