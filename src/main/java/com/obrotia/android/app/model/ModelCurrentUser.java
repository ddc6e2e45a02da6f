/*
 * Keeps one shared model of the logged-in user: a profile page model holding the user and its
 * following list, the user's name inside conversations, and a session id. Following data is
 * fetched once and shared. Callers queue observers, only one request runs at a time, and later
 * callers are answered from the stored user on the main handler. Follow and unfollow results
 * update both users' following and follower lists and counts locally, then notify ContactManager;
 * a request that does not succeed is passed to the profile instead. Interest updates replace the
 * logged-in user's interests and report an add, remove or default change to a listener.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ItemChangeListener;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.InterestUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.SuUserEntry;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder for the logged-in user's profile, following list and conversation user name.
 * The user id comes from Registry.apiClient.loggedInUser.
 */
public class ModelCurrentUser {
	private static final String TAG = ModelCurrentUser.class.getSimpleName();

	/**
	 * Created lazily by getInstance and dropped by clearInstance; the next getInstance then builds
	 * a fresh model with the logged-in user id current at that time.
	 */
	private static ModelCurrentUser instance;
    private ModelPageProfile profile;

    private String userName;

    /**
     * requestInProgress and followingLoaded decide what requestFollowing does;
     * pendingFollowingObservers holds callers until they are answered, and followingRequest is the
     * request handed back to them.
     */
    private boolean requestInProgress;
    private List<SuRequestObserverAndroid<SuUser>> pendingFollowingObservers;
    private boolean followingLoaded;
    private ApiRequest followingRequest;
    private String sessionId;

    public static synchronized ModelCurrentUser getInstance() {
        if (instance == null) {
            instance = new ModelCurrentUser();
        }

        return instance;
    }

    /**
     * False when no user is logged in; otherwise compares the id with the logged-in user's id.
     */
    public static boolean isLoggedInUser(int userId) {
        SuContactUser appState = Registry.apiClient.loggedInUser;
        if (appState != null) {
            return Registry.apiClient.loggedInUser.userId == userId;
        }

        return false;
    }

    public ModelCurrentUser() {
        SuLog.infoIf(false, TAG, "ModelCurrentUser");

        pendingFollowingObservers = new ArrayList<SuRequestObserverAndroid<SuUser>>();

        profile = new ModelPageProfile();

        // Falls back to 0 when the logged-in user cannot be read; the exception is logged rather
        // than thrown.
        int userId = 0;

        try {
            userId = Registry.apiClient.loggedInUser.userId;

        } catch (Exception e) {
            SuLog.warning(TAG, "Could not get mLoggedUser userid: " + e.toString());
        }

        profile.setUserId(userId);

        SuLog.infoIf(false, TAG, "*** mLogged.userId: " + userId);
    }

    public boolean hasFollowingData() {
        return profile.hasFollowing();
    }

    public SuUser getLoggedUser() {
        return profile.getUser();
    }

    /**
     * Reads the id fresh on each call instead of from the profile, so it follows the current
     * login; 0 means no logged-in user.
     */
    public int getLoggedUserId() {
        int userId = 0;

        try {
            userId = Registry.apiClient.loggedInUser.userId;

        } catch (NullPointerException e) {
            // no app state yet; report no user
        }

        return userId;
    }

    public boolean isLoggedUser(SuUser o) {
        if (o == null) {
            return false;
        }

        return isLoggedUserId(o.userId);
    }

    public boolean isLoggedUserId(int userId) {
        // -1 is the no-id value and never matches.
        if (userId == -1) {
            return false;
        }

        return userId == getLoggedUserId();
    }

    /**
     * Every caller is queued first. If a request is running, the queue waits for it. If following
     * loaded before, the whole queue is answered with the stored user. Otherwise a new request
     * starts. The method is synchronized so two callers cannot both start one.
     */
    public synchronized void requestFollowing(SuRequestObserverAndroid<SuUser> data) {
        SuLog.infoIf(false, TAG, "requestFollowing");

        pendingFollowingObservers.add(data);
        if (requestInProgress) {
            SuLog.infoIf(false, TAG, "*** Request is already running.. Ignored.");
            return;
        }

        if (followingLoaded) {
            SuLog.infoIf(false, TAG, "*** Previously successful. Returning ModelCurrentUser following.");
            // Results are posted rather than delivered directly, so observers hear on the main
            // thread after this method has returned.
            SUApp
                    .getInstance()
                    .getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<SuRequestObserverAndroid<SuUser>> it = pendingFollowingObservers
                                    .iterator();
                            SuRequestObserverAndroid<SuUser> observer;
                            while (it.hasNext()) {
                                observer = it.next();

                                observer.onResult(followingRequest,
                                        profile.getUser());
                            }

                            pendingFollowingObservers.clear();
                        }
                    });

        } else {
            requestInProgress = true;

            followingRequest = Registry.apiClient.getFollowing(
                    new SuRequestObserverAndroid<SuUser>() {
                        @Override
                        public void onResult(ApiRequest request, SuUser data) {
                            profile.setUser(data);
                            // followingLoaded becomes true only for a completed request, so after
                            // a failure the next call tries again; the queue is answered either
                            // way with whatever data came back.
                            followingLoaded = request.isCompleted();
                            requestInProgress = false;

                            Iterator<SuRequestObserverAndroid<SuUser>> it = pendingFollowingObservers
                                    .iterator();
                            SuRequestObserverAndroid<SuUser> observer;
                            while (it.hasNext()) {
                                observer = it.next();

                                observer.onResult(followingRequest, data);
                            }

                            pendingFollowingObservers.clear();
                        }
                    }, getLoggedUserId(), 0);
        }
    }

    public boolean isFollowing(SuUser userToCheck) {
        return isFollowingUserId(userToCheck.userId);
    }

    public boolean isFollowingUserId(int id) {
        SuLog.infoIf(false, TAG, "isFollowingUser: " + id);
        SuUser user = profile.getUser();
        if (user == null) {
            SuLog.infoIf(false, TAG, "*** mLoggedUser is NULL!");
            return false;
        }

        // Linear scan of the following entries comparing user ids, skipping null entries; no
        // profile user, or an empty following list, means not following.
        if (user.following != null && !user.following.isEmpty()) {
            SuUser item;
            Iterator<Map.Entry<Integer, SuUser>> it = user.following.entries();
            while (it.hasNext()) {
                item = it.next().getValue();
                if (item != null && item.userId == id) {
                    SuLog.warningIf(false, TAG,
                            "*** mLoggedUser is following: " + id);
                    return true;
                }
            }

            SuLog.infoIf(false, TAG, "*** mLoggedUser is NOT following: "
                    + id);
            return false;

        } else {
            SuLog.infoIf(false, TAG, "*** mLoggedUser has no following!");
            return false;
        }
    }

    public ApiRequest toggleFollowState(
            final SuRequestObserverAndroid<SuDataModelSuccess> observer, final SuUser user, final Object extras) {
        SuLog.infoIf(false, TAG, "requestToggleFollowState");

        // The choice rests on the local following list, so it reflects only data loaded or applied
        // here.
        if (getInstance().isFollowing(user)) {
            return unfollowUser(observer, user, extras);
        }

        return followUser(observer, user, extras);
    }

    public ApiRequest followUser(final SuRequestObserverAndroid<SuDataModelSuccess> observer,
                                 final SuUser user, Object extras) {
        SuLog.infoIf(false, TAG, "requestFollowUser");

        // The user travels with the request; applyFollowResult later reads "user" back from
        // request.extraParams.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("extras", extras);

        return Registry.apiClient.followUser(
                new SuRequestObserverAndroid<SuDataModelSuccess>() {
                    @Override
                    public void onResult(ApiRequest request, SuDataModelSuccess data) {
                        // The local model is updated before the caller's observer runs, so that
                        // observer already sees the new following state.
                        applyFollowResult(request);

                        observer.onRequestCompleted(request, data);
                    }
                }, new SuUserEntry(user), params);
    }

    /**
     * Follows each entry in turn (find-friends' "follow all"). The observer hears once: with the
     * first request that failed, or with the last one.
     */
    public void follow(final com.obrotia.api.callback.RequestObserver observer, final List<SuUserEntry> entries) {
        followNext(observer, entries, 0);
    }

    private void followNext(final com.obrotia.api.callback.RequestObserver observer,
                            final List<SuUserEntry> entries, final int index) {
        followUser(new SuRequestObserverAndroid<SuDataModelSuccess>() {
            @Override
            public void onResult(ApiRequest request, SuDataModelSuccess data) {
                // Moves on only after the current request completed; e.g. with three entries, a
                // failure on the second stops there and reports it, and three successes report the
                // third request.
                if (request.isCompleted() && index + 1 < entries.size()) {
                    followNext(observer, entries, index + 1);
                } else {
                    observer.onRequestCompleted(request, data);
                }
            }
        }, entries.get(index).user, entries.get(index).source);
    }

    public ApiRequest unfollowUser(
            final SuRequestObserverAndroid<SuDataModelSuccess> observer, final SuUser user,
            Object extras) {
        SuLog.infoIf(false, TAG, "requestUnFollowUser");

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("extras", extras);

        return Registry.apiClient.unfollowUser(
                new SuRequestObserverAndroid<SuDataModelSuccess>() {
                    @Override
                    public void onResult(ApiRequest request, SuDataModelSuccess data) {
                        SuLog.infoIf(false, TAG,
                                "*** onResult[unfollow]: " + request.isCompleted());

                        applyUnfollowResult(request);

                        observer.onRequestCompleted(request, data);
                    }
                }, user, params);
    }

    private void notifyFollowChanged(SuUser user, boolean following) {
        // ContactManager is updated only when its stumbler contact list is already non-empty.
        if (!ContactManager.getInstance().getStumblerContactsList().isEmpty()) {
            ContactManager.getInstance().updateContact(user, following);
        }
    }

    private synchronized void applyFollowResult(ApiRequest request) {
        SuLog.infoIf(false, TAG, "updateModelForFollowRequest");

        SuUser user = (SuUser) request.extraParams.get("user");

        SuUser logged = getLoggedUser();
        // A request that did not complete, or one missing either user, is passed to the profile
        // instead of changing any lists.
        if (request.isCompleted() && user != null && logged != null) {
            if (logged.following == null) {
                logged.following = new PagedList<SuUser>(true);
            }

            if (!logged.following.contains(user)) {
                SuLog.infoIf(false, TAG, "*** Following "
                        + user.getDisplayName() + ".");

                // Grows the paged list by one and fills the new last slot; e.g. a size of 5
                // becomes 6 with the user at index 5.
                int index = logged.following.getSize();
                logged.following.setSize(index + 1);
                logged.following.set(index, user);

                // The pre-increment already raises the field and the assignment stores that same
                // value, so the net change is +1.
                logged.followingCount = ++logged.followingCount;

                notifyFollowChanged(user, true);

            } else {
                SuLog.infoIf(false, TAG, "*** Already following "
                        + user.getDisplayName() + ". Ignored.");
                // Returning early when already following keeps both counts and the followers list
                // from being raised twice.
                return;
            }

            // update user's info
            if (user.followers == null) {
                user.followers = new PagedList<SuUser>(true);
            }

            // The logged user is appended to the followed user's followers and followersCount goes
            // up by one, mirroring the following side.
            int index = user.followers.getSize();
            user.followers.setSize(index + 1);
            user.followers.set(index, logged);

            user.followersCount = ++user.followersCount;

        } else {
            profile.setResult(request);
        }
    }

    private synchronized void applyUnfollowResult(ApiRequest request) {
        SuLog.infoIf(false, TAG, "updateModelForUnFollowRequest");

        SuUser user = (SuUser) request.extraParams.get("user");

        if (request.isCompleted()) {
            SuUser logged = getLoggedUser();

            // Each count drops only when remove actually found the user, so repeating an unfollow
            // does not lower it again.
            if (logged.following != null && logged.following.remove(user)) {
                SuLog.infoIf(false, TAG, "*** Removed.");
                logged.followingCount = --logged.followingCount;
            }
            if (user.followers != null && user.followers.remove(logged)) {
                user.followersCount = --user.followersCount;
            }

            // ContactManager is told on every completed unfollow, even when neither list contained
            // the user.
            notifyFollowChanged(user, false);

        } else {
            profile.setResult(request);
        }
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public boolean hasSessionId() {
        return !TextUtils.isEmpty(sessionId);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean hasUserName() {
        return !TextUtils.isEmpty(userName);
    }

    public String getUserName() {
        return userName;
    }

    public void resolveUserName(SuConversationById event) {
        // Resolved once: a name already set is kept and later events are ignored.
        if (!TextUtils.isEmpty(userName)) {
            return;
        }

        if (event == null) {
            return;
        }

        SuConversationParticipant participant;
        PagedList<SuConversationParticipant> paged = event.getParticipants();
        if (paged != null && !paged.isEmpty()) {
            // The name is the participant id of the first participant whose suUserId equals the
            // logged-in user id; with no such participant it stays unset.
            int userId = getLoggedUserId();

            for (int i = 0, len = paged.getSize(); i < len; i++) {
                participant = paged.get(i);
                if (userId == participant.getSuUserId()) {
                    userName = participant.getId();
                    break;
                }
            }
        }
    }

    public ApiRequest loadInterests(final ItemChangeListener listener, final ModelPageSummary pageSummary) {
        final PagedList<SuTopic> interests = new PagedList<SuTopic>(
                Registry.apiClient.loggedInUser.getInterests(), true);

        interests.add(pageSummary.getPage());
        final Map<String, SuTopic> map = InterestUtil.toMap(interests);

        return updateInterests(listener, map);
    }

    public ApiRequest updateInterests(final ItemChangeListener listener, final Map<String, SuTopic> interests) {
        return Registry.apiClient.updateInterests(
                new SuRequestObserverResultAndroid() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest, SuDataModel data) {
                        handleSuccess(apiRequest, (SuDataModelSuccess) data);
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, SuDataModel data) {
                        handleFailure(apiRequest, (SuDataModelSuccess) data);
                    }

                    public void handleSuccess(ApiRequest request, SuDataModelSuccess data) {
                        SuLog.infoIf(false, TAG, "*** onResultSuccess");

                        // On success the stored interests and count are replaced by the sent set
                        // before the listener hears.
                        int oldCount = Registry.apiClient.loggedInUser.interestsCount;
                        int newCount = interests.size();

                        Registry.apiClient.loggedInUser.interestsCount = newCount;
                        Registry.apiClient.loggedInUser.interests = InterestUtil.toList(interests);

                        ListChangeListener.ChangeType changeType;
                        // The number passed as the position is the size difference; e.g. 5 to 7
                        // gives ADD with 2, 7 to 5 gives REMOVE with 2, and equal counts give
                        // DEFAULT with 0.
                        int positionStart = Math.abs(newCount - oldCount);

                        if (newCount < oldCount) {
                            changeType = ListChangeListener.ChangeType.REMOVE;

                        } else if (newCount > oldCount) {
                            changeType = ListChangeListener.ChangeType.ADD;

                        } else {
                            changeType = ListChangeListener.ChangeType.DEFAULT;
                        }

                        if (listener != null) {
                            listener.onCardChanged(request, data, changeType, positionStart);
                        }
                    }

                    public void handleFailure(ApiRequest request, SuDataModelSuccess data) {
                        // Failure leaves the stored interests untouched and only asks the listener
                        // to reset.
                        if (listener != null) {
                            listener.onReset();
                        }
                    }

                }, InterestUtil.toIdStrings(interests));
    }

    public SuConversationParticipant getCurrentParticipant() {
        // Lookup is by the conversation user name, so before resolveUserName has set it, null is
        // passed to the cache.
        return SuParticipantsCache.getInstance()
                .getParticipant(userName);
    }
}
