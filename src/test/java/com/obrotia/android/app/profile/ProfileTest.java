package com.obrotia.android.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.BaseTabActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.StumblersTabActivity;
import com.obrotia.android.app.data.Registry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void followFromPeopleTab() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace;
        State.User ada;
        synchronized (server.state()) {
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
            ada = server.state().userByName("ada");
            server.state().follow(grace, ada);
        }
        TestSupport.signIn("ada", "Stumble-2024");

        StumblersTabActivity people = Robolectric.buildActivity(StumblersTabActivity.class,
                tabIntent(ada.id)).setup().get();
        TestSupport.waitFor(() -> findText(people.getWindow().getDecorView(), "grace") != null);
        clickRow(findText(people.getWindow().getDecorView(), "grace"));
        Intent open = shadowOf(people).getNextStartedActivity();
        System.out.println("OPEN " + open + " " + open.getExtras());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TestSupport.waitFor(() -> "grace".equals(text(profile, R.id.profile_name)));
        System.out.println("PROFILE " + texts(profile.getWindow().getDecorView()));
        View button = profile.findViewById(R.id.profile_fragment_follow).findViewById(android.R.id.button1);
        button.performClick();
        TestSupport.waitFor(() -> { synchronized (server.state()) { return ada.following.contains(grace.id); } });
        TestSupport.waitFor(() -> true);
        System.out.println("AFTER " + texts(profile.getWindow().getDecorView()));
        synchronized (server.state()) {
            System.out.println("SERVER followers " + grace.followers + " following " + ada.following);
        }
        StumblersTabActivity mine = Robolectric.buildActivity(StumblersTabActivity.class,
                tabIntent(ada.id)).setup().get();
        TestSupport.waitFor(() -> findText(mine.getWindow().getDecorView(), "Linus Berg") != null);
        System.out.println("MINE " + texts(mine.getWindow().getDecorView()));
        Intent me = new Intent();
        me.putExtra(ProfileActivity.KEY_USER_ID, ada.id);
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, me).setup().get();
        TestSupport.waitFor(() -> "ada".equals(text(own, R.id.profile_name)));
        System.out.println("OWN " + texts(own.getWindow().getDecorView()));
    }

    private static String text(android.app.Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    private static void clickRow(View v) {
        while (v.getId() != R.id.container) v = (View) v.getParent();
        v.performClick();
    }

    static TextView findText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    private static Intent tabIntent(int userId) {
        Intent intent = new Intent();
        intent.putExtra(BaseTabActivity.class.getCanonicalName() + ".KEY_USER_ID", userId);
        return intent;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
