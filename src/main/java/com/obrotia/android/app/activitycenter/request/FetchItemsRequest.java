/*
 * Loads one page of activity items and attaches user and URL details to them before passing the
 * list to the observer. execute either starts an UpdateRequest first or fetches the page straight
 * away. loadIds then starts a URL lookup and a user lookup, and completeIfReady assembles the
 * result only once both pending flags are false. The two static caches are shared by every
 * instance and persist until clearCaches. The setters must be called before start, because execute
 * and fetchPage read those fields.
 */
package com.obrotia.android.app.activitycenter.request;

import android.annotation.SuppressLint;

import com.obrotia.android.app.data.Registry;
import com.obrotia.api.objects.datamodel.ActivityGroup;
import com.obrotia.api.objects.datamodel.ActivityItemList;
import com.obrotia.api.objects.datamodel.ActivitySource;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.api.objects.datamodel.SuUserActivityItem;
import com.obrotia.api.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActivityCenter request to fetch activities.
 */
@SuppressLint("UseSparseArrays")
public class FetchItemsRequest extends BaseActivityCenterRequest {

    ActivityStore api;
    ActivityItemList itemList;
    List<SuUserActivityItem> items = new ArrayList<>();

    /**
     * These four options are read only when the request runs, so changing them after start has no
     * effect on the current run.
     */
    private boolean updateFirst = false;
    private boolean reset = false;
    private int start = 0;
    /**
     * start is the page offset and limit the page size passed to fetchActivityItems, so the
     * default returns the first 10 items.
     */
    private int limit = 10;

    // Static caches to cache and reuse similar info
    static Map<Integer, ActivitySource> userCache = new HashMap<>();
    /**
     * Keyed by source user id and by URL id; assembleResult reads them for every item, so a cache
     * miss leaves that item's source or type null.
     */
    static Map<String, SuUrl> urlCache = new HashMap<>();

    // Registers whether we're still waiting for some info
    boolean pendingUsers = false;
    /**
     * loadIds sets both flags before either lookup begins, so an empty URL lookup that completes
     * immediately cannot assemble a result while the user lookup has not started.
     */
    boolean pendingUrls = false;

    @Override
    protected void execute() {
        if (updateFirst) {
            runUpdateFirst();
        } else {
            fetchPage();
        }
    }

    private void runUpdateFirst() {
        UpdateRequest updateRequest = new UpdateRequest();
        updateRequest.start(new UpdateObserver(this));
    }

    final void fetchPage() {
        Registry.api.fetchActivityItems(new ItemsCallback(this), start, limit);
    }

    /**
     * Requires itemList to be set, since both extract methods read itemList.items.
     */
    final void loadIds() {
        pendingUrls = true;
        pendingUsers = true;
        fetchUrlInfos();
        fetchUserInfos();
    }

    private void fetchUrlInfos() {
        String[] urlIds = extractUrls(itemList.items);
        if (urlIds.length == 0) {
            pendingUrls = false;
            completeIfReady();
        } else {
            Registry.api.fetchUrls(new UrlsCallback(this), urlIds);
        }
    }

    private void fetchUserInfos() {
        String[] ids = extractUserIds(itemList.items);
        if (ids.length == 0) {
            pendingUsers = false;
            completeIfReady();
        } else {
            Registry.api.fetchUsers(new UsersCallback(this), ids);
        }
    }


    /**
     * Assembly waits for both flags to clear; the isRunning check stops it after finishRequest has
     * reset the running flag.
     */
    final synchronized void completeIfReady() {
        if (!(pendingUsers || pendingUrls)
                && isRunning()) {
            assembleResult();
        }
    }

    /**
     * Walks the items list rather than itemList.items, replacing each item's source and type from
     * the caches.
     */
    private void assembleResult() {
        for (int i = 0; i < items.size(); i++) {
            SuUserActivityItem activityItem = items.get(i);
            activityItem.source = userCache.get(activityItem.sourceUserId);
            activityItem.type = urlCache.get(activityItem.urlId);
        }
        observer.onItemsLoaded(api, itemList);
        // With reset, this method does not finish the request; the mark-seen step is started
        // instead.
        if (reset) {
            fetchNewerItems();
        } else {
            finishRequest();
        }
    }

    private void fetchNewerItems() {
        // Marks activities seen using the first item's activityId; an empty page sends nothing.
        if (itemList.items.length != 0) {
            Registry.api.markActivitiesSeen(new LastSeenCallback(this), itemList.items[0].activityId);
        }
    }

    // object setters

    public void setUpdateFirst(boolean updateFirst) {
        this.updateFirst = updateFirst;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    // static cache methods

    public static void clearCaches() {
        userCache.clear();
        urlCache.clear();
    }

    // private methods

    private static String[] extractUserIds(SuUserActivityItem[] items) {
        // List.contains removes duplicates and keeps first-seen order; for example, source ids 5,
        // 7 and 5 give ["5", "7"].
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            SuUserActivityItem item = items[i];
            if (!ids.contains(item.sourceUserId)) {
                ids.add(item.sourceUserId);
            }
        }
        String[] resultIds = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            resultIds[i] = ids.get(i).toString();
        }
        return resultIds;
    }

    private static String[] extractUrls(SuUserActivityItem[] items) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            SuUserActivityItem item = items[i];
            // Only SHARE items with a non-null urlId are collected, so ids "a", null and "a" on
            // three SHARE items give ["a"].
            if (item.group == ActivityGroup.SHARE && item.urlId != null && !ids.contains(item.urlId)) {
                ids.add(item.urlId);
            }
        }
        String[] resultIds = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            resultIds[i] = ids.get(i);
        }
        return resultIds;
    }

}
