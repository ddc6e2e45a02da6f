package com.obrotia.android.app.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.stumble.ContextualStumbleFragment;
import com.obrotia.api.objects.datamodel.UrlModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ModeSwitcherTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Starts the app signed in and opens the mode switcher from the stumble screen's title. */
    private static StumbleActivity openSwitcher() throws Exception {
        TestSupport.signIn("ada", "Stumble-2024");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        stumble.findViewById(R.id.toolbar_title).performClick();
        ListView modes = stumble.findViewById(R.id.mode_switcher_listview);
        TestSupport.waitFor(() -> modes.getVisibility() == View.VISIBLE && modes.getChildCount() > 3);
        return stumble;
    }

    private static View rowWithText(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equalsIgnoreCase(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void keywordSearchRestartsStumblingOnThatKeyword() throws Exception {
        TestSupport.server();
        StumbleActivity stumble = openSwitcher();

        Toolbar toolbar = stumble.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("street", false);
        ListView results = stumble.findViewById(R.id.mode_search_listview);
        TestSupport.waitFor(() -> rowWithText(results, R.id.interest_search_label, "street") != null);
        rowWithText(results, R.id.interest_search_label, "street").findViewById(R.id.interest_search_container).performClick();

        Intent next = shadowOf(stumble).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        StumbleActivity keyword = Robolectric.buildActivity(StumbleActivity.class, next).setup().get();
        ContextualStumbleFragment pages = (ContextualStumbleFragment)
                keyword.getFragmentManager().findFragmentById(R.id.stumble_fragment_container);
        TestSupport.waitFor(() -> pages.getStumbleItem(1) != null);
        List<String> street = Arrays.asList("2008", "2015");
        for (int i = 0; i < 2; i++) {
            UrlModel page = pages.getStumbleItem(i);
            assertTrue(page.urlId + " " + page.title, street.contains(page.urlId));
        }
        assertEquals("street", ((TextView) keyword.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
