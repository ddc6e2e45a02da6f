/*
 * Loads one page of a user's activity feed and fills in the users and liked URLs each activity
 * refers to before passing the feed to the listener. getActivities stores the page and appends its
 * activities to a list kept across runs. loadData then starts the URL and user lookups; each
 * clears its own pending flag, and the two meet in checkFetchFinished. onFetchFinished links
 * cached users and URLs into every stored activity, reports the feed request, and finishes. If
 * setResetRequired was called, it first posts one or two activity-count resets. Ids already in the
 * caches are not requested again.
 */
package com.obrotia.android.app.request;

import android.annotation.SuppressLint;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.TimeUtil;
import com.obrotia.api.ApiEndpoints;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivity;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuActivityFeed;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.SuUserList;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.objects.datamodel.UrlsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class UserActivityRequest extends BaseAggregateRequest {

    private final static String logTag = "b";

    private String userId;
    /**
     * The start of the feed page passed to getActivities; it changes only through setOffset, and
     * limit stays 20.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * When true, onFetchFinished posts count resets instead of finishing at once.
     */
    private boolean resetRequired = false;

    /**
     * The latest feed page; the id collectors and resetActivityCount read only its activities, not
     * the accumulated list.
     */
    private SuActivityFeed mUserActivity;
    private ApiRequest mApiRequest;
    /**
     * loadData sets both flags together, and each lookup clears its own; linking waits until both
     * are false.
     */
    private boolean usersPending = false;
    private boolean urlsPending = false;
    /**
     * Counts the reset calls still waiting for an answer; the callback that brings it to zero
     * calls finish.
     */
    private int resetsPending = 0;
    /**
     * Caches keyed by user id and url id, kept across runs so later pages skip ids already
     * fetched.
     */
    private Map<Integer, SuUser> usersById = new HashMap<Integer, SuUser>();
    private Map<String, UrlModel> urlsById = new HashMap<String, UrlModel>();
    /**
     * Every activity received since construction; onFetchFinished links all of them, not just the
     * latest page.
     */
    private List<SuActivity> activities = new ArrayList<SuActivity>();


    public UserActivityRequest(String userId) {
        this.userId = userId;
    }

    @Override
    protected void onStart() {
        SuLog.infoIf(false, logTag, "onStart");
        requestUserActivities();
    }


    private void requestUserActivities() {
        SuLog.infoIf(false, logTag, "requestItems - mOffset: " + offset + ", mLimit: " + limit);

        // get user activities based on offset and limit
        Registry.apiClient.getActivities(new SuRequestObserverResultAndroid() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                handleSuccess(request, (SuActivityFeed) model);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                handleFailure(request, (SuActivityFeed) model);
            }

            public void handleSuccess(ApiRequest request, SuActivityFeed userActivity) {
                SuLog.infoIf(false, logTag, "onResultSuccess[getSuUserActivity]");

                // Kept so onFetchFinished can report this feed request rather than one of the
                // lookup requests.
                mApiRequest = request;
                mUserActivity = userActivity;
                // Appends. With an empty page no ids are collected, both lookups are skipped and
                // onFetchFinished runs at once.
                for(int i = 0; i < userActivity.activities.length; i++) {
                    SuActivity activity = userActivity.activities[i];
                    UserActivityRequest.this.activities.add(activity);
                }

                loadData();
            }

            public void handleFailure(ApiRequest request, SuActivityFeed userActivity) {
                SuLog.infoIf(false, logTag, "onResultFailed[getSuUserActivity]");

                mApiRequest = request;
                mUserActivity = userActivity;

                // A feed failure reports the failed request with whatever model arrived and
                // finishes without any lookups.
                observer.onRequestCompleted(request, userActivity);
                finish();
            }
        }, offset, limit, userId);
    }

    private void loadData() {
        SuLog.infoIf(false, logTag, "getData");

        // Both flags are raised before either lookup starts. Otherwise a lookup that ends at once
        // would find the other flag false and let checkFetchFinished link and finish too early.
        urlsPending = true;
        usersPending = true;
        fetchUrls();
        fetchUsers();
    }

    private void fetchUrls() {
        SuLog.infoIf(false, logTag, "getUrls");

        // check which urls we have to get
        String[] collectedUrlsToFetch = collectUrlsToFetch(mUserActivity.activities);

        // here we get urls for conversation and shares
        if(collectedUrlsToFetch.length == 0) {
            // No uncached URL ids: the flag clears now, but this alone cannot finish, because
            // usersPending stays true until fetchUsers runs.
            urlsPending = false;
            checkFetchFinished();
            return;
        }

        Registry.apiClient.getUrls(new SuRequestObserverResultAndroid() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                handleSuccess(request, (UrlsModel) model);;
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                handleFailure(request, (UrlsModel) model);
            }

            public void handleSuccess(ApiRequest request, UrlsModel urls) {
                SuLog.infoIf(false, logTag, "*** onResultSuccess[getSuUrlByUrlIds]");

                // Each returned URL is cached by its urlId, so collectUrlsToFetch skips it on
                // later pages.
                for(int i = 0; i < urls.urls.getSize(); i++) {
                    UrlModel url = urls.urls.get(i);
                    UserActivityRequest.this.urlsById.put(url.urlId, url);
                }

                urlsPending = false;
                checkFetchFinished();
            }

            public void handleFailure(ApiRequest request, UrlsModel data) {
                SuLog.infoIf(false, logTag, "*** onResultFailed[getSuUrlByUrlIds]");

                // If the other lookup already failed and finished the request, started is false,
                // so this failure returns without reporting or finishing again.
                if(!isStarted()) {
                    return;
                }
                // Reports the feed model, not the failed URL list, and finishes without linking.
                observer.onRequestCompleted(request, mUserActivity);
                finish();
            }
        }, collectedUrlsToFetch);
    }

    private void fetchUsers() {
        SuLog.infoIf(false, logTag, "getUsers");

        String[] collectedUserIdsToFetch = collectUserIdsToFetch(mUserActivity.activities);
        // An empty list clears usersPending at once; checkFetchFinished links now only if the URL
        // lookup has already finished or was skipped.
        if(collectedUserIdsToFetch.length == 0) {
            usersPending = false;
            checkFetchFinished();
            return;
        }

        Registry.apiClient.getUsers(new SuRequestObserverResultAndroid() {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                handleSuccess(request, (SuUserList) model);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                handleFailure(request, (SuUserList) model);
            }

            public void handleSuccess(ApiRequest request, SuUserList data) {
                SuLog.infoIf(false, logTag, "*** onResultSuccess[getSuUsers]");

                // A missing users list is tolerated: nothing is cached, the flag still clears, and
                // those activities get a null user.
                if(data.users != null) {
                    for(int i = 0; i < data.users.getSize(); i++) {
                        SuUser user = data.users.get(i);
                        usersById.put(user.userId, user);
                    }
                }

                usersPending = false;
                checkFetchFinished();
            }

            public void handleFailure(ApiRequest request, SuUserList userList) {
                SuLog.infoIf(false, logTag, "*** onResultFailed[getSuUsers]");

                // Same guard as the URL failure path: only the first failing lookup reports and
                // finishes.
                if(!isStarted()) {
                    return;
                }
                observer.onRequestCompleted(request, mUserActivity);
                finish();
            }
        }, collectedUserIdsToFetch);
    }

    /**
     * Both lookups call this after clearing their own flag; linking runs only once both flags are
     * clear and no failure has already ended the request.
     */
    private synchronized void checkFetchFinished() {
        SuLog.infoIf(false, logTag, "*** checkFetchFinished");

        if (usersPending == false && urlsPending == false) {
            if(isStarted()) {
                onFetchFinished();
            }
        }
    }

    private void onFetchFinished() {
        SuLog.infoIf(false, logTag, "onFetchFinished");
        for(int i = 0; i < activities.size(); i ++) {
            SuActivity activity = activities.get(i);
            // Links from the caches; an id missing from them leaves user or liked null. Activities
            // from earlier pages are linked again too.
            activity.user = usersById.get(activity.sourceUserId);
            activity.liked = urlsById.get(activity.urlId);

            // The conversation message author is linked only when both the conversation and its
            // message exist, matching collectUserIdsToFetch.
            if(activity.conversation != null && activity.conversation.message != null) {
                activity.conversation.message.user = usersById.get(activity.conversation.message.userId);
            }
        }

        // The feed request saved in handleSuccess is reported once, before any reset calls.
        observer.onRequestCompleted(mApiRequest, mUserActivity);

        if (resetRequired) {
            // Reset activity count and wait for callback
            resetActivityCount();
        } else {
            finish();
        }
    }

    private void resetActivityCount() {
        SuLog.infoIf(false, logTag, "doResetCount");
        // An empty latest page skips the resets even if activities from older pages are stored.
        if (mUserActivity.activities.length == 0) {
            // simply finish when there's no activity that could be reset
            finish();
            return;
        }

        // add 1000 to latest timestamp
        String snapTime = TimeUtil.addMillis(SUApp.getInstance().resolveLatestTimestamp(mUserActivity.activities[0].occurred), 1000);

        // The first activity's time is taken as the latest, and the snapshot is set 1000 ms after
        // it. Each reset call reports its own result; the last one to answer calls finish.
        resetsPending = userId.equals(ApiEndpoints.getFeatureList()) ? 1 : 2;
        // Example: for userId "42", which differs from the feature list id, resetsPending is 2;
        // the first answer lowers it to 1 and the second to 0, which calls finish. When userId
        // equals that id, only one call is made and the count starts at 1.
        putResetCount(snapTime, userId);

        // always reset default feature count.
        if (!userId.equals(ApiEndpoints.getFeatureList())) {
            putResetCount(snapTime, ApiEndpoints.getFeatureList());
        }
    }

    private void putResetCount(String snapTime, String actorUserId) {
        Registry.apiClient.getActivitySnapshotSince(new SuRequestObserverAndroid<SuActivitySnapshot>() {
            @Override
            public void onResult(ApiRequest request, SuActivitySnapshot data) {
                SuLog.infoIf(false, logTag, "*** onResult[putSuUserActivityResetCount]");
                // Every result is reported and counted down whatever its content; finish waits for
                // the last one.
                observer.onRequestCompleted(request, data);
                if (--resetsPending == 0) {
                    finish();
                }
            }
        }, snapTime, actorUserId);
    }

    /**
     * Set before start to choose the page; activities from earlier pages stay in the accumulated
     * list.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Read in onFetchFinished, so it must be set before both lookups end.
     */
    public void setResetRequired(boolean required) {
        resetRequired = required;
    }

    /**
     * get ids of users we are going to query by user ids
     */
    private String[] collectUserIdsToFetch(SuActivity[] activities) {
        // Removes ids that are cached or already collected. Example: sources 5, 5 and 7, a
        // conversation message by 5, and user 7 cached give ["5"].
        List<Integer> userIds = new ArrayList<Integer>();
        for (int i = 0; i < activities.length; i++) {
            SuActivity activity = activities[i];
            int sourceId = activity.sourceUserId;

            // the source id from activity is the same as user id!

            // add the active user
            if((!usersById.containsKey(sourceId)) && !userIds.contains(sourceId)) {
                userIds.add(activity.sourceUserId);
            }

            if (activity.conversation != null && activity.conversation.message != null) {
                int userId = activity.conversation.message.userId;

                if((!usersById.containsKey(userId)) && !userIds.contains(userId)) {
                    userIds.add(userId);
                }
            }
        }

        // convert to string ids
        String[] ids = new String[userIds.size()];
        for(int i = 0; i < userIds.size(); i++) {
            Integer userId = userIds.get(i);
            ids[i] = userId.toString();
            SuLog.infoIf(false, logTag, "*** UserId to fetch: " + ids[i]);
        }
        return ids;
    }

    /**
     * get ids of urls we are going to query by url ids
     */
    private String[] collectUrlsToFetch(SuActivity[] activities) {
        // Example: SHARE activities with urlIds a, a and b, where b is cached, give ["a"].
        List<String> urlIds = new ArrayList<String>();
        for (int i = 0; i < activities.length; i++) {
            SuActivity activity = activities[i];
            if(needsUrlFetch(activity)) {
                if(!urlIds.contains(activity.urlId)) {
                    urlIds.add(activity.urlId);
                }
            }
        }

        String[] ids = new String[urlIds.size()];
        for(int i = 0; i < urlIds.size(); i++) {
            String urlId = urlIds.get(i);
            ids[i] = urlId;
            SuLog.infoIf(false, logTag, "*** Url to fetch: " + ids[i]);
        }
        return ids;
    }

    private boolean needsUrlFetch(SuActivity activity) {
        // Null activities and already cached urlIds are rejected before the group is examined.
        if(activity == null || urlsById.containsKey(activity.urlId)) {
            return false;
        }

        // Only SHARE and CONVERSATION activities with a non-null urlId return true; a SHARE
        // without one falls through to the CONVERSATION check and then to false.
        switch(activity.group) {
            case SHARE:
                if(activity.urlId != null) {
                    return true;
                }
            case CONVERSATION:
                if(activity.urlId != null) {
                    return true;
                }
            default:
                break;
        }

        return false;
    }

}
