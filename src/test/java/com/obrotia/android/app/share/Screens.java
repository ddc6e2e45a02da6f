package com.obrotia.android.app.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ReportAnIssueActivity;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Ways into the screens of this area the app itself takes. */
final class Screens {

    private Screens() {
    }

    /** Launches the app signed in: the splash screen routes to stumbling. */
    static StumbleActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StumbleActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StumbleActivity.class, next).setup().get();
    }

    /** Builds the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Picks "Report" in the stumble menu once a page is shown; returns the report screen's intent. */
    static Intent reportCurrentPage(StumbleActivity stumble) throws Exception {
        Intent[] report = new Intent[1];
        TestSupport.waitFor(() -> {
            shadowOf(stumble).clickMenuItem(R.id.menu_stumble_report);
            report[0] = shadowOf(stumble).getNextStartedActivity();
            return report[0] != null;
        });
        assertEquals(ReportAnIssueActivity.class.getName(), report[0].getComponent().getClassName());
        return report[0];
    }

    /** Taps the navigation drawer's entry with this label. */
    static void clickDrawerEntry(Activity activity, int label) {
        ListView list = activity.findViewById(R.id.navigation_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(android.R.id.text1);
            if (text != null && activity.getString(label).contentEquals(text.getText())) {
                row.findViewById(R.id.drawer_ripple_button).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + activity.getString(label));
    }
}
