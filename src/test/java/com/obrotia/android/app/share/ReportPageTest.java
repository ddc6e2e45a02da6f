/*
 * Checks the report-a-page screens against the stub server. reportFirstPage signs in, opens the
 * app's first page, and builds the report screen from it. The tests then block a site, mark a page
 * as spam, and send miscategorization and wrong-language reports. Each result is checked in the
 * server's state under its lock: blocked domains, ratings, or the last entry in the reports list.
 * pagesOfSite asks the server for one site's pages, so it can show that a blocked site is no
 * longer served. Follow-up screens are built from the intent the report screen starts for a
 * result.
 */
package com.obrotia.android.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.ReportAnIssueActivity;
import com.obrotia.android.app.activity.ReportPageMiscategorizationActivity;
import com.obrotia.android.app.activity.ReportWrongLanguageActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.stumble.StumbleModeUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.GuessesModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import stubserver.ApiServer;
import stubserver.State;

@RunWith(AppTestRunner.class)
public class ReportPageTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** The report screen for the page the signed-in app shows first. */
    private static ReportAnIssueActivity reportFirstPage() throws Exception {
        // The report intent is derived from the page that the freshly started app is showing.
        Intent report = Screens.reportCurrentPage(Screens.startApp());
        ReportAnIssueActivity screen = Robolectric.buildActivity(ReportAnIssueActivity.class, report).setup().get();
        // The report carries the app's version, as the manifest gives it.
        assertEquals("build: 1.0 1", ((TextView) screen.findViewById(R.id.build_information)).getText().toString());
        return screen;
    }

    /** What the server offers for stumbling through one site, as the app asks for it. */
    private static int pagesOfSite(String domain) throws Exception {
        SuStumbleMode site = StumbleModeUtil.create(4);
        // Labelling the mode with the domain makes the stumble request target that one site.
        site.label = domain;
        ApiRequest request = Registry.apiClient.stumble(null, site, null, null, true, false, 50, null);
        // Blocks until the request has finished, so the error and model can be read right after.
        request.awaitCompletion();
        assertNull(request.error);
        return ((GuessesModel) request.model).getGuessCount();
    }

    @Test
    public void blockedSiteIsNeverServedAgain() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        ReportAnIssueActivity report = reportFirstPage();
        // The extra named key_url holds the domain used for blocking and querying.
        String urlId = report.getIntent().getStringExtra("key_url_id");
        String domain = report.getIntent().getStringExtra("key_url");
        // The site must have pages before the block, so the zero at the end shows the block took
        // effect.
        assertTrue(pagesOfSite(domain) > 0);

        report.reportIssue(urlId, domain, -1000);
        // The screen finishes only after the report has been handled, so the toast and server
        // state are checked after this.
        TestSupport.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.your_feedback_was_sent), ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            assertTrue(server.state().userByName("ada").blockedDomains.contains(domain));
        }
        assertEquals(0, pagesOfSite(domain));
    }

    @Test
    public void spamReportRatesThePageDown() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        ReportAnIssueActivity report = reportFirstPage();
        String urlId = report.getIntent().getStringExtra("key_url_id");

        report.findViewById(R.id.btn_spam).performClick();
        TestSupport.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.notification_report_as_spam_success), ShadowToast.getTextOfLatestToast());
        State st = server.state();
        synchronized (st) {
            // The rating is keyed by the page's url id.
            State.Rating rating = st.userByName("ada").ratings.get(urlId);
            assertEquals(-1, rating.type);
            assertEquals(-5, rating.subtype);
        }
    }

    @Test
    public void miscategorizedReportSendsTheChosenTopicAndClosesBothScreens() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        ReportAnIssueActivity report = reportFirstPage();
        String urlId = report.getIntent().getStringExtra("key_url_id");

        report.findViewById(R.id.btn_page_miscat).performClick();
        // The follow-up screen is built from the intent the report screen started for a result.
        Intent next = shadowOf(report).getNextStartedActivityForResult().intent;
        ReportPageMiscategorizationActivity miscat =
                Robolectric.buildActivity(ReportPageMiscategorizationActivity.class, next).setup().get();
        Spinner topics = miscat.findViewById(R.id.miscategorized_alt_topic);
        // Scans every topic and selects "Cooking"; if it were missing, the spinner's default would
        // stay selected.
        for (int i = 0; i < topics.getCount(); i++) {
            if ("Cooking".equals(topics.getItemAtPosition(i))) {
                topics.setSelection(i);
            }
        }
        ((EditText) miscat.findViewById(R.id.miscategorization_details_field)).setText("It is about food");
        miscat.findViewById(R.id.miscategorization_btn_submit).performClick();
        TestSupport.waitFor(miscat::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(miscat).getResultCode());
        State st = server.state();
        synchronized (st) {
            // The newest report is the last one in the server's list.
            State.Report last = st.reports.get(st.reports.size() - 1);
            assertEquals("misclassified", last.kind);
            assertEquals(urlId, last.urlid);
            // The detail carries the chosen topic and the typed note.
            assertEquals("catid=9; note=It is about food", last.detail);
        }
        // The RESULT_OK is fed back to the report screen, which must then finish as well, closing
        // both screens.
        shadowOf(report).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(report.isFinishing());
    }

    /** The report screen brought back in a new process, where no start() ran: its follow-up screens still open. */
    @Test
    public void aReportScreenRestoredInANewProcessOpensTheWrongLanguageScreen() throws Exception {
        TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        Intent intent = Screens.reportCurrentPage(Screens.startApp());
        // Clearing the static context mimics a new process, where it was never set.
        ReflectionHelpers.setStaticField(ReportAnIssueActivity.class, "appContext", null);
        ReportAnIssueActivity report = Robolectric.buildActivity(ReportAnIssueActivity.class, intent).setup().get();

        report.findViewById(R.id.btn_page_wronglanguage).performClick();
        // The follow-up screen must still be started without that context.
        assertEquals(ReportWrongLanguageActivity.class.getName(),
                shadowOf(report).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void wrongLanguageReportSendsTheDevicesLanguage() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ada", "Stumble-2024");
        ReportAnIssueActivity report = reportFirstPage();
        String urlId = report.getIntent().getStringExtra("key_url_id");

        report.findViewById(R.id.btn_page_wronglanguage).performClick();
        Intent next = shadowOf(report).getNextStartedActivityForResult().intent;
        ReportWrongLanguageActivity language =
                Robolectric.buildActivity(ReportWrongLanguageActivity.class, next).setup().get();
        // The language spinner starts on the device's display language.
        assertEquals(Locale.getDefault().getDisplayLanguage(),
                ((Spinner) language.findViewById(R.id.wronglanguage_alt_language)).getSelectedItem());
        language.findViewById(R.id.wronglanuage_btn_submit).performClick();
        TestSupport.waitFor(language::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        State st = server.state();
        synchronized (st) {
            State.Report last = st.reports.get(st.reports.size() - 1);
            assertEquals("wrongLanguage", last.kind);
            assertEquals(urlId, last.urlid);
            // The detail sends the device's language code, not its display name.
            assertEquals("langid=" + Locale.getDefault().getLanguage(), last.detail);
        }
    }
}
