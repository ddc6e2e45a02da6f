package com.obrotia.android.app.digest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.stumble.ContextualStumbleFragment;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.State;

@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Launches the app with the intent and returns the screen the splash routes to. */
    private static Intent launch(Intent intent) {
        // The splash routes only after a delay, so the main looper is moved 3 s ahead before the
        // started intent is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void profileLinkOpensThatProfile() throws Exception {
        State st = TestSupport.server().state();
        TestSupport.signIn("ada", "Stumble-2024");
        int linus;
        synchronized (st) {
            linus = st.userByName("linus").id;
        }

        // A profile link reaches the app as Yozio link meta data on the launching intent.
        Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("userid", String.valueOf(linus)).putExtra("source", "email"));
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        TextView name = profile.findViewById(R.id.profile_name);
        // The name arrives from the server after the profile screen is set up, hence the wait.
        TestSupport.waitFor(() -> "Linus Berg".equals(name.getText().toString()));
    }

    @Test
    public void pageLinkOpensStumblingAtThatPage() throws Exception {
        TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");

        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obrotia://urlid/2020?ref_src=em")));
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());

        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class, next).setup().get();
        // The stumble screen given this intent holds a ContextualStumbleFragment, whose first item
        // must be the linked page 2020.
        ContextualStumbleFragment pages = (ContextualStumbleFragment)
                stumble.getFragmentManager().findFragmentById(R.id.stumble_fragment_container);
        TestSupport.waitFor(() -> pages.getStumbleItem(0) != null);
        UrlModel first = pages.getStumbleItem(0);
        assertEquals("2020", first.urlId);
        assertEquals("The best science fiction films of the decade", first.title);
    }
}
