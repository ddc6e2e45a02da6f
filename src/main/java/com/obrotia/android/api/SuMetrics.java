/*
 * Static helpers turn app events into metric sends, API client reports and Crashlytics user data;
 * the only state kept here is the startup flag. For page timing, logEvent stamps named events on a
 * UrlModel's Timers and, on a close or next-stumble event, passes those same Timers to the API
 * client and then to reportStumble, which works out time on page and sends at most one category
 * metric per load. Votes, shares, digest adds and email opt-in each map to one metric or report
 * call. Startup reporting runs later on the main handler and also fills in the logged-in user's
 * Crashlytics data.
 */
package com.obrotia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog.AddToListSource;
import com.obrotia.android.app.fragment.actionbar.StumbleActionBarBottomFragment.RateAction;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.VersionUtil;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.api.objects.RequestRecord;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.Timers;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.enums.LoginProvider;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.enums.ShareTarget;
import com.obrotia.metricreport.enums.StumbleCategory;
import com.obrotia.metricreport.metrics.SuMetricAppStartup;
import com.obrotia.metricreport.metrics.SuMetricEnum;
import com.obrotia.metricreport.metrics.SuMetricLogin;
import com.obrotia.metricreport.metrics.SuMetricThumbVote.ThumbType;
import com.obrotia.metricreport.metrics.SuMetricTermsOfService;

import java.util.List;

public class SuMetrics {

    private static final String TAG = "SuMetrics";
    /**
     * Set on the first reportAppStartup run so later onAppStart calls report nothing; it is read
     * and written only from runnables posted to the main handler.
     */
    private static boolean startupReported;

    /**
     * @return null if user is not valid; otherwise, return a MetricEvent
     *         for the user.
     */
    public static MetricEvent buildMetricUser(SuContactUser suUser) {
        // A user with a zero or negative id yields null rather than an event.
        if (suUser != null && suUser.userId > 0) {
            MetricEvent metricUser = new MetricEvent(suUser.userId);
            metricUser.setScreen(suUser.displayName); // Person Display Name
            metricUser.setSubject(suUser.email); // email address
            metricUser.setAction(suUser.username); // username
            // Gender 0 maps to "Male" and every other value, including unexpected ones, to
            // "Female".
            metricUser.setSource((suUser.gender == 0) ? "Male" : "Female");
            return metricUser;
        }

        return null;
    }

    /**
     * Sends the email login metric only when opted in; the result is true whether or not anything
     * was sent.
     */
    public static boolean trackEmailOptIn(boolean emailOptIn) {

        if (emailOptIn) {
            SuMetricLogin.send(LoginProvider.EMAIL);
        }
        return true;
    }

    public static void logEvent(SuStumbleMode mode, UrlModel urlModel, String eventName) {
        if (urlModel == null) {
            return;
        }
        Timers timers = urlModel.timers;
        // Every event name is stamped on the model's own Timers, so events from earlier calls stay
        // in the list that reportStumble later scans.
        timers.recordAt(eventName);
        // Only these two events end a page view; they add the model's request and response times
        // and send the accumulated timers.
        if ("appClose".equals(eventName) || "nextStumbleClick".equals(eventName)) {

            timers.recordAt("stumbleRequest", urlModel.sinceTime);
            timers.recordAt("stumbleResponse", urlModel.untilTime);
            RequestRecord apiRequest = new RequestRecord(urlModel);
            // The record shares the model's Timers object, so the stumbleReported mark that
            // reportStumble adds to urlModel.timers is in the list it scans next time.
            apiRequest.timers = timers;
            Registry.apiClient.reportTimers(null, apiRequest);
            reportStumble(mode, urlModel, apiRequest);
        }
    }

    /**
     * Returns false without sending when the latest load was already reported or no positive
     * duration is found; otherwise returns the result of the send, using the category name taken
     * from mode.type.
     */
    private static boolean reportStumble(SuStumbleMode mode, UrlModel urlModel, RequestRecord request) {
        String category = categoryFromIndex(mode.type).toString();

        // Time on page runs from the latest load/open to the close or next-stumble event after it.
        long timeOnPage = 0;
        // Stays 0 until a close or next-stumble event is passed, so a load with no such event
        // after it gives a time of zero or less and is skipped.
        long endTime = 0;
        List<Timers.TimerEvent> events = request.timers.getEvents();
        // Walking newest to oldest, endTime ends up as the earliest close after the latest load.
        // Example: startLoad at 1000, nextStumbleClick at 5000, appClose at 7000 gives endTime
        // 5000 and timeOnPage 4000.
        for (int i = events.size() - 1; i >= 0; i--) {
            Timers.TimerEvent event = events.get(i);
            if (event.eventName.equals("startLoad")
                    || event.eventName.equals("appOpen")) {
                timeOnPage = endTime - event.timestamp;
                break;
            }
            else if (event.eventName.equals("appClose")
                    || event.eventName.equals("nextStumbleClick")) {
                endTime = event.timestamp;
            }
            else if (event.eventName.equals("stumbleReported")) {
                // A stumbleReported mark newer than the latest load means this view was already
                // sent, which stops a second report when both appClose and nextStumbleClick
                // arrive.
                return false;
            }
        }

        if (timeOnPage <= 0) {
            return false;
        }

        // Recorded even if the send below returns false, so this load is not reported again.
        urlModel.timers.recordAt("stumbleReported");
        return SuMetricTermsOfService.send(category);
    }

    /**
     * Maps mode.type 0 to 13 onto fixed categories; negative or larger values fall to UNKNOWN.
     */
    private static StumbleCategory categoryFromIndex(int index) {
        StumbleCategory category;
        switch (index) {
        case 0:
            category = StumbleCategory.GENERAL;
            break;
        case 1:
            category = StumbleCategory.INTEREST;
            break;
        case 2:
            category = StumbleCategory.PHOTOS;
            break;
        case 3:
            category = StumbleCategory.VIDEO;
            break;
        case 4:
            category = StumbleCategory.DOMAIN;
            break;
        case 5:
            category = StumbleCategory.KEYWORD;
            break;
        case 6:
            category = StumbleCategory.FRIENDS;
            break;
        case 7:
            category = StumbleCategory.FAVORITES;
            break;
        case 8:
            category = StumbleCategory.NEWS;
            break;
        case 9:
            category = StumbleCategory.SHARES;
            break;
        case 10:
            category = StumbleCategory.ANDROIDAPPS;
            break;
        case 11:
            category = StumbleCategory.ACTIVITY;
            break;
        case 12:
            category = StumbleCategory.TRENDING;
            break;
        case 13:
            category = StumbleCategory.LIST;
            break;
        default:
            category = StumbleCategory.UNKNOWN;
            break;
        }
        return category;
    }

    /***
     * Reports a vote if it changes the current vote state.
     *
     * @param url
     *            the model the user is viewing
     * @param action
     *            they are going to do
     * @return true is vote is accounted.
     */
    public static boolean reportVote(ModelUrl url, RateAction action) {
        // A model without a link, or any action other than LIKE or DISLIKE, returns false and
        // sends nothing.
        if (url != null && url.hasLink()) {
            if (action != RateAction.LIKE && action != RateAction.DISLIKE) {
                return false;
            }
            final int rating = url.getRating();

            // Vote state:
            ThumbType type = ThumbType.NEUTRAL;
            if (rating < 0) {
                type = ThumbType.DOWN;
            }
            else if (rating > 0) {
                type = ThumbType.UP;
            }

            // A metric goes out only when the action changes the vote, yet every LIKE or DISLIKE
            // on a linked model returns true. Example: rating 3 with LIKE is already UP, so
            // nothing is sent and the result is true.
            switch (action) {
            case LIKE:
                if (type != ThumbType.UP) {
                    SuMetricEnum.send(MetricAction.THUMB_UP);
                }
                break;
            case DISLIKE:
                if (type != ThumbType.DOWN) {
                    SuMetricEnum.send(MetricAction.THUMB_DOWN);
                }
                break;
            default:
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Email and SMS use their own report calls, Facebook and Twitter go through reportViaExternal
     * with a one-element name array, and any other target reports nothing.
     */
    public static void shareTo(ShareTarget shareTargetChannel, ShareDataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        switch (shareTargetChannel) {
        case NATIVE_EMAIL:
            Registry.apiClient.reportViaEmail(null, dataBean.urlId, dataBean.url);
            break;
        case NATIVE_SMS:
            Registry.apiClient.reportViaSms(null, dataBean.urlId, dataBean.url);
            break;
        case NATIVE_FACEBOOK:
            Registry.apiClient.reportViaExternal(null, dataBean.urlId, dataBean.url, new String[]{"facebook"});
            break;
        case NATIVE_TWITTER:
            Registry.apiClient.reportViaExternal(null, dataBean.urlId, dataBean.url, new String[]{"twitter"});
            break;
        default:
            break;
        }
    }

    /**
     * Each call posts its own runnable holding the context; only the first to run reports
     * anything, because of startupReported.
     */
    public static void onAppStart(final Context context) {
        // Startup is reported once, one second after this call.
        SUApp.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportAppStartup(context);
            }
        }, 1000L);
    }

    private static void reportAppStartup(Context context) {
        if (startupReported) {
            return;
        }
        startupReported = true;

        // actually report
        SuEventLog.logClientEvent("Splash Screen", "Open_App");

        // The visit is recorded with whether a user is logged in; the user event follows only when
        // one is.
        SuMetricAppStartup.recordVisit(context, Registry.apiClient.loggedInUser != null);
        if (Registry.apiClient.loggedInUser != null) {
            MetricEvent.send(buildMetricUser(Registry.apiClient.loggedInUser));
        }
        // Crashlytics gets the user details and then the app version under the key VersionName.
        setFabricUserData();
        setCrashlyticsString("VersionName");
    }

    /**
     * Only the two daily digest sources send a metric; other sources are ignored.
     */
    public static void reportDigestAction(final AddToListSource addToListSource) {
        switch (addToListSource) {
        case DAILY_DIGEST_CARD:
            SuMetricEnum.send(MetricAction.ADD_TO_LIST_DIGEST_CARD);
            break;
        case DAILY_DIGEST_VIEW:
            SuMetricEnum.send(MetricAction.ADD_TO_LIST_DIGEST_VIEW);
            break;
        default:
            // skip
            break;
        }
    }

    /**
     * The value is always the app's version name; only the key varies.
     */
    private static void setCrashlyticsString(final String key) {
        Crashlytics.getInstance().core.setString(key, VersionUtil.getVersionName());
    }

    public static void setFabricUserData() {
        SuLog.infoIf(false, TAG, "setFabricUserData");
        // User keys are set only for a logged-in user with a non-empty display name; otherwise
        // this method changes nothing in Crashlytics.
        if (Registry.apiClient.loggedInUser != null
                && !TextUtils.isEmpty(Registry.apiClient.loggedInUser.getDisplayName())) {
            Crashlytics.getInstance().core.setString("CurrentUser",
                    Registry.apiClient.loggedInUser.getDisplayName());
            Crashlytics.getInstance().core.setUserName(Registry.apiClient.loggedInUser.getDisplayName());
            Crashlytics.getInstance().core.setUserEmail(Registry.apiClient.loggedInUser.email);
            Crashlytics.getInstance().core.setUserIdentifier(
                    String.valueOf(Registry.apiClient.loggedInUser.userId));
        }
    }
}
