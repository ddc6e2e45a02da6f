/*
 * Drives the stumble screen's share bar under Robolectric and checks two things: what the app
 * hands to an outside app, and what the server records. Each test follows the same path. It starts
 * the server through TestSupport and signs a user in. It registers an outside activity in the
 * shadow package manager with installApp, launches the app with Screens.startApp and opens the
 * share chooser with openChooser. The chosen grid entry starts an activity whose intent is read
 * back from the shadow. waitForReport then polls the server's State, under its lock, for the
 * matching share report.
 */
package com.obrotia.android.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.share.FacebookNativeShareActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.item.DrawableTextPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * Component names known to the package manager only after installApp; the mail test expects
     * the started SEND intent to target MAIL exactly.
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    /**
     * Only its presence as a share target matters: picking entry 1 for this target must lead to
     * the app's FacebookNativeShareActivity, not to this component.
     */
    private static final ComponentName FACEBOOK = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareHandler");

    /**
     * Runs after every test so the next one starts from TestSupport's reset state.
     */
    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Installs an app that takes shared text (and, for a mail app, mailto: links). */
    private static void installApp(ComponentName app, boolean mail) throws Exception {
        // addActivityIfNotPresent means a second install of the same component in one test does
        // not register it twice.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        // The SEND filter needs CATEGORY_DEFAULT and a text/plain type, because implicit text
        // share queries only match activities that declare the default category.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(app, send);
        // Only the mail test passes true; the extra VIEW filter on the mailto scheme makes the
        // component answer queries for mailto links as well.
        if (mail) {
            IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
            mailto.addCategory(Intent.CATEGORY_DEFAULT);
            mailto.addDataScheme("mailto");
            pm.addIntentFilterForActivity(app, mailto);
        }
    }

    /** Opens the bar's share targets and taps one; the chooser opens once a page is shown. */
    private static GridView openChooser(StumbleActivity stumble, int button) throws Exception {
        ((ViewGroup) stumble.findViewById(R.id.ab_custom_bottom_share_curve_root)).getChildAt(0).performClick();
        // Clicking the share root's first child expands the share targets, so the chosen button
        // must be visible by the time it is looked up.
        View target = stumble.findViewById(button);
        assertEquals(View.VISIBLE, target.getVisibility());
        // The click is retried on every poll because a click made before a page is on screen opens
        // nothing; the first dialog to appear ends the wait.
        TestSupport.waitFor(() -> {
            target.performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        // The grid is read from the latest dialog, so this relies on no other dialog appearing
        // after the chooser.
        return ShadowDialog.getLatestDialog().findViewById(R.id.customShareGrid);
    }

    /** Waits for the server to record this share of the page by the user. */
    private static void waitForReport(State st, String kind, String urlId, String detail) throws Exception {
        // The scan holds the State lock so the reports list is not read while anything else that
        // synchronizes on State is changing it.
        TestSupport.waitFor(() -> {
            synchronized (st) {
                for (State.Report r : st.reports) {
                    // A report counts only when kind, url id, detail and the user's id all agree;
                    // detail is compared with equals, so an empty detail must be recorded as
                    // exactly empty.
                    if (r.kind.equals(kind) && r.urlid.equals(urlId) && r.detail.equals(detail)
                            && r.userId == st.userByName("ada").id) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void shareByEmailFromTheBarSendsTheShortLinkAndRecordsTheReport() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        installApp(MAIL, true);
        StumbleActivity stumble = Screens.startApp();

        GridView grid = openChooser(stumble, R.id.button_share_send_to);
        // The app's own conversation entry first, then the mail app; the app's own SEND screens are left out.
        assertEquals(2, grid.getAdapter().getCount());
        // Entry 0 is the app's own conversation entry, identified by the menu_share_title text,
        // which leaves entry 1 for the mail app.
        assertEquals(stumble.getString(R.string.menu_share_title), ((DrawableTextPair) grid.getAdapter().getItem(0)).getText());
        // Position and id are both 1, the mail app's slot in the grid.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent mail = shadowOf(stumble).getNextStartedActivity();
        assertEquals(MAIL, mail.getComponent());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Pulls the url id out of the shared text: for text ending "/su/2001/:su2001" the group
        // keeps 2001. If the pattern does not match, replaceFirst returns the whole text and the
        // checks below fail.
        String urlId = text.replaceFirst("^.*http://www\\.links\\.example/su/(\\d+)/:.*$", "$1");
        State st = server.state();
        synchronized (st) {
            State.Page page = st.page(urlId);
            // The whole shared text is rebuilt from the server's title for that page, so any
            // change to the wording, the quotes or the trailing ":su" part breaks this.
            assertEquals("Check this out: '" + page.title + "' - http://www.links.example/su/" + urlId + "/:su" + urlId, text);
        }
        // Mail shares are recorded with kind share/email and an empty detail.
        waitForReport(st, "share/email", urlId, "");
        // Once a target is chosen, the chooser dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookTargetPostsThroughTheFacebookShareScreen() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        installApp(FACEBOOK, false);
        StumbleActivity stumble = Screens.startApp();

        GridView grid = openChooser(stumble, R.id.button_share_facebook);
        // Entry 1 of this chooser leads to the app's own share screen; Screens.next asserts that
        // this was the activity started.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        FacebookNativeShareActivity facebook = Screens.next(stumble, FacebookNativeShareActivity.class);
        // The share screen posts and then finishes itself; waiting for isFinishing keeps the toast
        // and report checks from running too early.
        TestSupport.waitFor(facebook::isFinishing);
        assertEquals(facebook.getString(R.string.share_successfully), ShadowToast.getTextOfLatestToast());
        // The url id is taken from the share screen's own KEY_URL_ID extra, and the report's
        // detail names the external target.
        waitForReport(server.state(), "share/external", facebook.getIntent().getStringExtra("KEY_URL_ID"), "facebook");
    }
}
