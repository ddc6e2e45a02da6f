/*
 * Robolectric tests of the daily digest. digestPush builds the push bundle that NotificationHelper
 * turns into a notification, and tapping it leads through the stumble screen to
 * DailyDigestActivity. From a row, the test opens the detail pager, and the story is then marked
 * seen on the stub server and shown as read. Other tests cover the retry after a failed load,
 * pushes that must not be shown, and adding a story to a list from the detail menu.
 */
package com.obrotia.android.app.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.stumble.DailyDigestActivity;
import com.obrotia.android.app.activity.stumble.DailyDigestDetailActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.notification.NotificationHelper;
import com.obrotia.api.objects.datamodel.SuContactUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.State;

/**
 * A 1000 dp tall screen lets the header and at least three story rows be laid out as children,
 * which the row clicks below rely on.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DailyDigestTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** The digest push as the push service delivers it: three url ids under data.digest.urls. */
    private static Bundle digestPush(int recipientId, String... urlIds) {
        // Builds the JSON array of url objects, for example ids "2003","2004" give
        // {"id":"2003"},{"id":"2004"}; with no ids the array is empty.
        StringBuilder urls = new StringBuilder();
        for (String id : urlIds) {
            urls.append(urls.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
        }
        Bundle push = new Bundle();
        // nanoTime gives each push its own id, so two pushes in one test do not share the "su" id
        // and "aid".
        String id = "digest-" + System.nanoTime();
        // "rid" carries the recipient user id, which the display step compares with the signed-in
        // user.
        push.putString("su", "{\"id\":\"" + id + "\",\"ts\":\"1\",\"rid\":" + recipientId + "}");
        push.putString("aid", id);
        push.putString("data", "{\"digest\":{\"urls\":[" + urls + "]}}");
        push.putString("body", "Your daily digest");
        return push;
    }

    @Test
    public void digestPushOpensDigestAndRowOpensItsPageMarkedRead() throws Exception {
        State st = TestSupport.server().state();
        SuContactUser ada = TestSupport.signIn("ada", "Stumble-2024");
        Context app = RuntimeEnvironment.getApplication();

        NotificationHelper.displayNotification(app, digestPush(ada.userId, "2003", "2004", "2007"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification was posted, so index 0 is the digest; its content intent is what a
        // tap would send.
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();

        // The tap opens the stumble screen, which hands the ids to the digest.
        StumbleActivity stumble = Robolectric.buildActivity(StumbleActivity.class, tap).setup().get();
        Intent digestIntent = shadowOf(stumble).getNextStartedActivity();
        assertEquals(DailyDigestActivity.class.getName(), digestIntent.getComponent().getClassName());

        ActivityController<DailyDigestActivity> digestController =
                Robolectric.buildActivity(DailyDigestActivity.class, digestIntent).setup();
        DailyDigestActivity digest = digestController.get();
        ListView list = digest.findViewById(R.id.daily_digest_listview);
        // The adapter holds a header, one row per id and a footer, so three ids give a count of 5.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5); // header + 3 stories + footer
        // Rows must be laid out before getChildAt can reach them; child 0 is the header, so child
        // 1 is the first story.
        TestSupport.waitFor(() -> list.getChildCount() >= 4);
        assertEquals("AURORA TIMELAPSE OVER NORWAY",
                ((TextView) list.getChildAt(1).findViewById(R.id.list_item_daily_digest_title)).getText().toString());
        // The footer's second number stands for the second story and is not selected while that
        // story is unread.
        View secondNumber = digest.findViewById(R.id.list_footer_daily_digest_number2);
        assertFalse(secondNumber.isSelected());

        // The second story's row opens the detail pager at that story.
        list.getChildAt(2).performClick();
        TestSupport.waitFor(() -> shadowOf(digest).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(digest).getNextStartedActivity();
        assertEquals(DailyDigestDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DailyDigestDetailActivity detail = Robolectric.buildActivity(DailyDigestDetailActivity.class, detailIntent).setup().get();
        // The toolbar reads position 2 of 3, the 1-based index of the clicked story and the number
        // of stories passed to the pager.
        assertEquals(detail.getString(R.string.daily_digest_detail_title, 2, 3), 
                ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        TestSupport.waitFor(() -> {
            synchronized (st) {
                return st.userByName("ada").seen.containsKey("2004");
            }
        });

        // Back on the digest the story shows as read.
        digestController.pause().stop().restart().start().resume();
        assertTrue(secondNumber.isSelected());
    }

    @Test
    public void failedDigestLoadShowsRetryWhichLoadsItAgain() throws Exception {
        State st = TestSupport.server().state();
        TestSupport.signIn("ada", "Stumble-2024");
        // Removing page 2004 from the server makes the digest load fail; the page is kept so it
        // can be put back before the retry.
        State.Page gone;
        synchronized (st) {
            gone = st.pages.remove("2004");
        }
        java.util.ArrayList<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList("2004"));
        // The digest is started directly with the id list extra, without a push or the stumble
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyDigestActivity.class)
                .putStringArrayListExtra(DailyDigestActivity.KEY_URL_IDS, ids);
        DailyDigestActivity digest = Robolectric.buildActivity(DailyDigestActivity.class, intent).setup().get();
        View empty = digest.findViewById(R.id.daily_digest_empty_view);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        synchronized (st) {
            st.pages.put("2004", gone);
        }
        empty.findViewById(android.R.id.button1).performClick();
        ListView list = digest.findViewById(R.id.daily_digest_listview);
        // After the retry, one story gives header + story + footer = 3.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
    }

    @Test
    public void digestPushForAnotherUserOrWithoutPagesIsNotShown() throws Exception {
        State st = TestSupport.server().state();
        TestSupport.signIn("ada", "Stumble-2024");
        int linus;
        synchronized (st) {
            linus = st.userByName("linus").id;
        }
        Context app = RuntimeEnvironment.getApplication();
        // The first push is addressed to linus while ada is signed in, and the second has no pages
        // and a recipient of -1.
        NotificationHelper.displayNotification(app, digestPush(linus, "2003", "2004"));
        NotificationHelper.displayNotification(app, digestPush(-1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void storyMenuAddsTheStoryToAList() throws Exception {
        State st = TestSupport.server().state();
        TestSupport.signIn("ada", "Stumble-2024");
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DailyDigestDetailActivity.start(from, java.util.Arrays.asList("2014", "2016"), 0);
        DailyDigestDetailActivity detail = Robolectric.buildActivity(DailyDigestDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = detail.findViewById(R.id.stumble_web_view);
        // The menu is used only after the pager has loaded a URL into its web view.
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);

        shadowOf(detail).clickMenuItem(R.id.menu_daily_digest_add);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView lists = dialog.findViewById(R.id.dialog_listview);
        // The dialog is used only once its adapter holds more than two rows, that is, after the
        // user's lists have arrived.
        TestSupport.waitFor(() -> lists.getAdapter().getCount() > 2);
        int row = -1;
        // Header rows are skipped, and the row whose SuList is named "Weekend baking" is picked;
        // row stays -1 if no list has that name.
        for (int i = lists.getHeaderViewsCount(); i < lists.getAdapter().getCount(); i++) {
            Object item = lists.getAdapter().getItem(i);
            if (item instanceof com.obrotia.api.objects.datamodel.SuList
                    && "Weekend baking".equals(((com.obrotia.api.objects.datamodel.SuList) item).name)) {
                row = i;
            }
        }
        lists.performItemClick(lists, row, row);
        TestSupport.waitFor(() -> {
            synchronized (st) {
                for (State.UList l : st.lists.values()) {
                    if ("Weekend baking".equals(l.name)) {
                        // The list must end up with three items, with 2014 last, so the story is
                        // appended at the end.
                        return l.items.size() == 3 && "2014".equals(l.items.get(2).urlid);
                    }
                }
                return false;
            }
        });
    }
}
