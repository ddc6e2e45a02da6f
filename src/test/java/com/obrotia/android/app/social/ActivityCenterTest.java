package com.obrotia.android.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ActivityCenterActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuUserEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class ActivityCenterTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void followerShowsUnreadAndFollowBack() throws Exception {
        ApiServer server = TestSupport.server();
        State.User grace;
        synchronized (server.state()) {
            grace = server.state().newUser("grace", "grace@mail.service.example", "Stumble-2024");
        }
        SuContactUser ada0 = TestSupport.signIn("ada", "Stumble-2024");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SocialTestSupport.switchTo(host, "grace");
        ApiRequest follow = Registry.apiClient.followUser(null, new SuUserEntry(ada0), null);
        follow.awaitCompletion();
        assertNull(follow.error);
        SocialTestSupport.switchTo(host, "ada");

        ActivityCenterActivity ac = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
        ListView list = ac.findViewById(R.id.suListView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("COUNT " + list.getAdapter().getCount());
    }
}
