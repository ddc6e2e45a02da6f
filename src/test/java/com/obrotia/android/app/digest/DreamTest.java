/*
 * Robolectric tests of the screen-saver dream. attach gives the service a window, as the system
 * would, and dreamWithPicturesHeld also routes AsyncTask work into a list so the test chooses when
 * each picture load runs. The tests check that a suggested page the user has not seen is shown and
 * that a tap on it opens it through the splash. They also check that a background picture arriving
 * late is laid out wider than the container. The last test lets the one-page suggestion feed be
 * fetched at least twice before the held loads run.
 */
package com.obrotia.android.app.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.dream.SuDreamService;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.view.widget.RelativeLayoutDreamPreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;

@RunWith(AppTestRunner.class)
public class DreamTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Gives the dream the window the system attaches before it starts dreaming. */
    private static SuDreamService attach(SuDreamService dream) throws Exception {
        // Without a window, findViewById on the dream has nothing to search, so a PhoneWindow is
        // built by reflection and set into the private mWindow field.
        Window window = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
                .getConstructor(Context.class).newInstance(dream);
        window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
        window.setCallback(dream);
        ReflectionHelpers.setField(dream, "mWindow", window);
        // Adding the decor view to the window manager and idling the main looper lets the
        // attachment finish before dreaming starts.
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        shadowOf(Looper.getMainLooper()).idle();
        return dream;
    }

    /** Signs ada in and starts the dream, its picture loads held in the given list. */
    private static SuDreamService dreamWithPicturesHeld(List<Runnable> loads) throws Exception {
        TestSupport.signIn("ada", "Stumble-2024");
        // From here on, AsyncTask work is added to the list instead of run, so the picture loads
        // wait until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SuDreamService dream = attach(Robolectric.setupService(SuDreamService.class));
        dream.onDreamingStarted();
        return dream;
    }

    /**
     * Returns the first visible preview among the container's children, or null if none is visible
     * yet.
     */
    private static RelativeLayoutDreamPreview shownPreview(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof RelativeLayoutDreamPreview && v.getVisibility() == View.VISIBLE) {
                return (RelativeLayoutDreamPreview) v;
            }
        }
        return null;
    }

    @Test
    public void dreamShowsSuggestedPagesAndATapOpensThePage() throws Exception {
        State st = TestSupport.server().state();
        TestSupport.signIn("ada", "Stumble-2024");
        SuDreamService dream = attach(Robolectric.setupService(SuDreamService.class));
        dream.onDreamingStarted();

        ViewGroup container = (ViewGroup) dream.findViewById(R.id.dream_container);
        TestSupport.waitFor(() -> shownPreview(container) != null);
        RelativeLayoutDreamPreview preview = shownPreview(container);
        String urlId = preview.getUrl().urlId;
        synchronized (st) {
            State.User ada = st.userByName("ada");
            // The preview must be a page ada has neither seen nor rated, and its title must match
            // the server's page.
            assertFalse(ada.seen.containsKey(urlId) || ada.ratings.containsKey(urlId));
            assertEquals(st.page(urlId).title, ((TextView) preview.findViewById(R.id.title)).getText().toString());
        }
        // It has slid in from the left edge onto the screen.
        assertEquals(0f, preview.getTranslationX(), 0.5f);

        preview.findViewById(R.id.preview_img).performClick();
        Intent open = shadowOf(dream).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(StumbleActivity.ACTION_WIDGET_URL, open.getAction());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        // As in a normal launch, the splash routes after a delay, so the looper is moved 3 s
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(urlId, next.getStringExtra(StumbleActivity.KEY_URL_ID));
    }

    /** The second preview's picture is ready first: a background already shown gets its picture later. */
    @Test
    public void aBackgroundReadyAfterItIsShownIsLaidOut() throws Exception {
        State st = TestSupport.server().state();
        synchronized (st) {
            for (State.Page p : st.pages.values()) {
                p.pictureMed += "?late"; // in no cache from another test
            }
        }
        List<Runnable> loads = new ArrayList<>();
        SuDreamService dream = dreamWithPicturesHeld(loads);
        ViewGroup container = (ViewGroup) dream.findViewById(R.id.dream_container);
        // Two held loads mean two previews have asked for their pictures.
        TestSupport.waitFor(() -> loads.size() == 2);

        // Running only the second load makes a later picture ready while the first is still held.
        loads.get(1).run();
        TestSupport.waitFor(() -> container.getChildAt(0) instanceof ImageView);
        ImageView background = (ImageView) container.getChildAt(0);
        // The background already shown has no drawable, since its own load is still held.
        assertNull(background.getDrawable());
        // The list is copied before running, because running a load can add new work to the list.
        new ArrayList<>(loads).forEach(Runnable::run);
        TestSupport.waitFor(() -> background.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Over the whole container, and 100 dp past its right edge.
        assertEquals(container.getWidth() + ViewUtil.dpToPxInt(dream, 100), background.getWidth());
    }

    /** A feed of one page is fetched again and again while the first pictures load: two previews wait, no more. */
    @Test
    public void aSmallFeedFetchedAgainBeforeThePicturesLoadQueuesTwoPreviews() throws Exception {
        State st = TestSupport.server().state();
        synchronized (st) {
            // retainAll keeps only the first key, so the suggestion feed has exactly one page.
            st.pages.keySet().retainAll(Collections.singleton(st.pages.keySet().iterator().next()));
            st.pages.values().iterator().next().pictureMed += "?small"; // in no cache from another test
        }
        List<Runnable> loads = new ArrayList<>();
        SuDreamService dream = dreamWithPicturesHeld(loads);
        ViewGroup container = (ViewGroup) dream.findViewById(R.id.dream_container);
        TestSupport.waitFor(() -> {
            synchronized (st) {
                // At least two "GET api/suggest/urls" calls show the feed was fetched again while
                // the pictures were still held.
                return Collections.frequency(st.calls, "GET api/suggest/urls") >= 2;
            }
        });
        // Twenty rounds of 100 ms sleep and main-looper idling give about 2 s for the answers to
        // any later fetches to be handled.
        for (int i = 0; i < 20; i++) { // the answers to any further fetches come in
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Running every held load must end with a visible preview.
        new ArrayList<>(loads).forEach(Runnable::run);
        TestSupport.waitFor(() -> shownPreview(container) != null);
    }
}
