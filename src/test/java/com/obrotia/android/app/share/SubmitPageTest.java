/*
 * Exercises SubmitPageActivity, which takes a shared web address, submits it as a page and offers
 * follow-up actions, against the test's API server. Most tests build the activity straight from a
 * SEND text intent made by sharedText, act on its views, poll with TestSupport.waitFor and then
 * inspect the server's State under its lock. Two tests reach the screen another way. One goes
 * through the drawer with Screens.clickDrawerEntry. The other starts signed out and passes through
 * the splash, connect and sign-in screens, with Screens.next building each started activity in
 * turn.
 */
package com.obrotia.android.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.connect.SignInActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.android.app.util.BitmapUtils;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class SubmitPageTest {

    /**
     * The address the submit tests share; the server's pageByUrl finds the resulting page by this
     * exact string.
     */
    private static final String NEW_PAGE = "http://skyward.pages.service.example/comet-over-the-dunes";

    /**
     * Runs after every test so server, sign-in and toast state start fresh each time.
     */
    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** What another app hands over when the user shares text with a web address in it. */
    private static Intent sharedText(String text) {
        // Has the shape of another app's text share: action SEND, type text/plain, the text in
        // EXTRA_TEXT. No component is set, because buildActivity names the activity class itself.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void submittedPageIsStumbledOntoByAnotherUser() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        // setup runs create, start and resume, so the screen has already read the shared address
        // before the test types into it.
        SubmitPageActivity submit = Robolectric.buildActivity(SubmitPageActivity.class, sharedText(NEW_PAGE)).setup().get();
        ((EditText) submit.findViewById(R.id.submit_page_description)).setText("A bright comet tonight");
        submit.findViewById(R.id.button_submit).performClick();
        // The test treats the appearance of button_done as the end of the submission, and only
        // then reads the server.
        TestSupport.waitFor(() -> submit.findViewById(R.id.button_done) != null);
        String urlId;
        State st = server.state();
        synchronized (st) {
            State.Page page = st.pageByUrl(NEW_PAGE);
            assertEquals(st.userByName("ada").id, page.discovererId);
            // The description typed before submitting becomes the page's first comment, and the
            // submitting user is its discoverer.
            assertEquals("A bright comet tonight", page.comments.get(0).body);
            urlId = page.urlid;
        }
        submit.findViewById(R.id.button_done).performClick();
        // Tapping done must close the screen at once.
        assertTrue(submit.isFinishing());

        // linus follows what others like and add: the mode switcher's "activity" mode.
        UserInfoHelper.logout(submit, null);
        // The wait lets sign-out complete, so the shared API client has no user when the second
        // user signs in.
        TestSupport.waitFor(() -> Registry.apiClient.loggedInUser == null);
        TestSupport.signIn("linus", "Stumble-2024");
        // Opens the stumble screen in the mode StumbleModeUtil builds from the given type and
        // label, which the comment above calls activity mode.
        Intent activityMode = new Intent(RuntimeEnvironment.getApplication(), StumbleActivity.class)
                .putExtra(StumbleActivity.KEY_STUMBLE_MODE, StumbleModeUtil.createWithType(11, "Activity"));
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class, activityMode).setup().get();
        // reportCurrentPage retries the report menu item until a page is on screen. The report
        // intent's key_url_id names the page being shown, which must be the one just submitted.
        assertEquals(urlId, Screens.reportCurrentPage(stumble).getStringExtra("key_url_id"));
    }

    @Test
    public void submittedPageCanBeAddedToAList() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        SubmitPageActivity submit = Robolectric.buildActivity(SubmitPageActivity.class, sharedText(NEW_PAGE)).setup().get();
        submit.findViewById(R.id.button_submit).performClick();
        // The add-to-list button is looked for only after the submit click, and the wait ends when
        // it exists.
        TestSupport.waitFor(() -> submit.findViewById(R.id.button_add_to_list) != null);
        submit.findViewById(R.id.button_add_to_list).performClick();

        // The check is for an AddToListDialog specifically, since until it opens the latest dialog
        // may be null or some other dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddToListDialog);
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // A one-element array lets the lambda record the row; -1 means no matching row yet.
        int[] row = {-1};
        TestSupport.waitFor(() -> {
            // The adapter may fill in late, so the whole scan is redone on every poll. If two
            // lists shared the name, the last row would win.
            for (int i = 0; i < lists.getAdapter().getCount(); i++) {
                Object item = lists.getAdapter().getItem(i);
                if (item instanceof SuList && "Night skies".equals(((SuList) item).name)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // No row view is passed; only the position and id tell the list what was clicked.
        lists.performItemClick(null, row[0], row[0]);
        State st = server.state();
        // Polls until the server's list of that name holds an item with the new page's urlid. The
        // page is looked up by address each time, because the test never learns its id directly.
        TestSupport.waitFor(() -> {
            synchronized (st) {
                String urlId = st.pageByUrl(NEW_PAGE).urlid;
                for (State.UList l : st.lists.values()) {
                    if (l.name.equals("Night skies")) {
                        for (State.ListItem item : l.items) {
                            if (item.urlid.equals(urlId)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void sharedAddressShowsThePagesOwnTitleAndPicture() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        String title;
        // The expected title is read from the server's record for page 2002, so the assertion
        // follows whatever title that record holds.
        synchronized (server.state()) {
            title = server.state().page("2002").title;
        }
        SubmitPageActivity submit = Robolectric.buildActivity(SubmitPageActivity.class,
                sharedText("Look at this: http://skyward.pages.service.example/how-to-find-saturn")).setup().get();
        // Only the address is kept in the field; the words before it in the shared text are
        // dropped.
        assertEquals("http://skyward.pages.service.example/how-to-find-saturn",
                ((EditText) submit.findViewById(R.id.in_app_submit_url)).getText().toString());
        TextView titleView = submit.findViewById(R.id.submit_page_title);
        // The title is filled in after the page is looked up, so the test waits for any text
        // before comparing.
        TestSupport.waitFor(() -> titleView.getText().length() > 0);
        assertEquals(title, titleView.getText().toString());
        // The page's picture, cropped to a 100dp square.
        int side = (int) BitmapUtils.toPixels(submit, 100);
        ImageView thumbnail = submit.findViewById(R.id.submit_page_thumbnail);
        // Polls until the thumbnail holds a RoundedDrawable; its source bitmap is then taken as
        // the page's picture.
        TestSupport.waitFor(() -> thumbnail.getDrawable() instanceof RoundedDrawable);
        Bitmap picture = ((RoundedDrawable) thumbnail.getDrawable()).getSourceBitmap();
        assertEquals(side, picture.getWidth());
        assertEquals(side, picture.getHeight());

        // The https form of a catalogue page's address is read the same way.
        String httpsTitle;
        synchronized (server.state()) {
            httpsTitle = server.state().page("2024").title;
        }
        // The address field gets focus, is edited, and then loses focus to the description. The
        // test expects the lookup of the new address to follow that loss of focus, not the text
        // change alone.
        EditText url = submit.findViewById(R.id.in_app_submit_url);
        url.requestFocus();
        url.setText("https://playlab.pages.service.example/speedrun-history");
        submit.findViewById(R.id.submit_page_description).requestFocus();
        TestSupport.waitFor(() -> httpsTitle.equals(titleView.getText().toString()));
        // The second condition compares bitmap identity with the first picture, so the wait ends
        // only once a different bitmap object is shown.
        TestSupport.waitFor(() -> thumbnail.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) thumbnail.getDrawable()).getSourceBitmap() != picture);
    }

    @Test
    public void invalidAddressShowsTheAppsError() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        // Counting pages first lets the end of the test show that the refused submit added none.
        int pages;
        synchronized (server.state()) {
            pages = server.state().pages.size();
        }
        // This test reaches the submit screen from the drawer, the way a signed-in user does,
        // instead of from a shared intent.
        StumbleActivity stumble = Screens.startApp();
        Screens.clickDrawerEntry(stumble, R.string.drawer_option_submit_page);
        SubmitPageActivity submit = Screens.next(stumble, SubmitPageActivity.class);

        ((EditText) submit.findViewById(R.id.in_app_submit_url)).setText("comet over the dunes");
        // The error view is checked right after setText with no wait, so the address must be
        // validated as it is typed.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.in_app_submit_url_error).getVisibility());
        submit.findViewById(R.id.button_submit).performClick();
        // One simulated second on the main looper lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(submit.getString(R.string.add_page_invalid_url_error), ShadowToast.getTextOfLatestToast());
        // No done button means the screen never reached its state after submission.
        assertNull(submit.findViewById(R.id.button_done));
        synchronized (server.state()) {
            assertEquals(pages, server.state().pages.size());
        }
    }

    @Test
    public void signedOutSubmitGoesOnAfterSignIn() throws Exception {
        // The server is started but nobody is signed in.
        TestSupport.server();
        SubmitPageActivity submit = Robolectric.buildActivity(SubmitPageActivity.class, sharedText(NEW_PAGE)).setup().get();
        // Signed out, the screen finishes during setup and starts the splash screen instead.
        assertTrue(submit.isFinishing());
        SplashActivity splash = Screens.next(submit, SplashActivity.class);
        // Three simulated seconds let the splash screen move on to the connect screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConnectActivity connect = Screens.next(splash, ConnectActivity.class);
        connect.findViewById(R.id.signin_text).performClick();
        SignInActivity signIn = Screens.next(connect, SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.signin_username_field)).setText("ada");
        ((EditText) signIn.findViewById(R.id.signin_password_field)).setText("Stumble-2024");
        signIn.findViewById(R.id.signin_button_signin).performClick();
        // Sign-in ends with the sign-in screen finishing itself; the activity it started is read
        // next.
        TestSupport.waitFor(signIn::isFinishing);

        SubmitPageActivity again = Screens.next(signIn, SubmitPageActivity.class);
        // The reopened submit screen still holds the shared address, so the shared text has
        // survived the trip through splash, connect and sign-in.
        assertEquals(NEW_PAGE, ((EditText) again.findViewById(R.id.in_app_submit_url)).getText().toString());
    }
}
