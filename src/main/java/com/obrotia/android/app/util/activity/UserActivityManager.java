/*
 * Keeps one activity manager per key in a shared static map, each holding a user's activity items
 * and the latest activity snapshot. requestSnapshotUpdate starts a UserDataRequest. Its completion
 * callback stores a snapshot result and passes its lastChecked value to the app, and its finish
 * callback clears the busy flag and hands the snapshot to updateSnapshot, which calls every
 * registered listener. updateActivities turns a feed into items, drops duplicates and replaced
 * conversation entries, and records the survivors in three indexes that are kept in step.
 * getSortedActivities returns a sorted copy of the stored items.
 */
package com.obrotia.android.app.util.activity;

import android.text.TextUtils;
import android.util.Log;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.interfaces.AdListener;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.android.app.request.AggregateRequestListener;
import com.obrotia.android.app.request.UserDataRequest;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.TimeUtil;
import com.obrotia.api.ApiEndpoints;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivity;
import com.obrotia.api.objects.datamodel.SuActivityFeed;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserActivityManager {

  private static final String LOG_TAG = "a";

  /**
   * Shared registry keyed by user id string. getInstance builds and caches a manager on first
   * lookup, and destroyInstances on any one manager empties it, so later lookups build fresh
   * managers.
   */
  public static HashMap<String, UserActivityManager> instances = new HashMap<String, UserActivityManager>();

  private List<AdListener> listeners = new ArrayList<AdListener>();
  /**
   * Lets only one snapshot request run at a time. It is set before the request starts and cleared
   * only in onFinished.
   */
  private boolean isUpdating = false;
  /**
   * activityItems, itemsById and itemsByKey must stay in step: filterDuplicates removes an item
   * from all three, and updateActivities adds to them together. itemsByKey holds only conversation
   * items, keyed by conversation id.
   */
  private Set<ModelActivityItem> activityItems = new HashSet<ModelActivityItem>();
  private Map<String, ModelActivityItem> itemsById = new HashMap<String, ModelActivityItem>();
  private Map<String, ModelActivityItem> itemsByKey = new HashMap<String, ModelActivityItem>();
  /**
   * Written both by the request callback and by updateSnapshot, so it always holds the last
   * snapshot seen from either path.
   */
  private SuActivitySnapshot snapshot;
  private String userId;

  public static UserActivityManager getInstance(String userId) {
    UserActivityManager result = instances.get(userId);
    if (result == null) {
      result = new UserActivityManager(userId);
      instances.put(userId, result);
    }

    return result;
  }

  public static UserActivityManager getInstance() {
    return getInstance(ApiEndpoints.getFeatureList());
  }

  public UserActivityManager(String userId) {
    this.userId = userId;
  }

  public boolean isUpdating() {
    return isUpdating;
  }

  public void requestSnapshotUpdate() {
    SuLog.infoIf(false, LOG_TAG, "requestSnapShotUpdate");
    // A call made while a request is in flight is dropped rather than queued, and that caller gets
    // no callback of its own.
    if (isUpdating) {
      SuLog.infoIf(false, LOG_TAG, "*** mIsUpdating. Ignored");
      return;
    }

    isUpdating = true;

    UserDataRequest snapshotRequest = new UserDataRequest(userId);

    AggregateRequestListener listener = new AggregateRequestListener() {

      @Override
      public void onRequestAdded(ApiRequest request) {
        SuLog.infoIf(false, LOG_TAG, "*** postRequestStarted[requestSnapShotUpdate]");
      }

      @Override
      public void onRequestCompleted(ApiRequest request, SuDataModel result) {
        SuLog.infoIf(false, LOG_TAG, "*** postResult[requestSnapShotUpdate]: " + request.isCompleted());

        // Only a completed request with a snapshot result replaces the stored one. Any other
        // result leaves the earlier snapshot in place, and onFinished then sends that earlier
        // snapshot again.
        if (request.isCompleted() && result instanceof SuActivitySnapshot) {
          snapshot = (SuActivitySnapshot) result;

          SuLog.infoIf(false, LOG_TAG, snapshot.toString());

          SUApp.getInstance().resolveLatestTimestamp(snapshot.lastChecked);
        }
      }

      @Override
      public void onFinished() {
        SuLog.infoIf(false, LOG_TAG, "*** onFinishRequest[requestSnapShotUpdate]");
        // The flag is cleared before listeners are notified, so a listener may start a new request
        // from its callback.
        isUpdating = false;

        // If no snapshot has ever arrived, listeners are not called.
        if (snapshot != null) {
          updateSnapshot(snapshot);
        }
      }
    };

    snapshotRequest.start(listener);
  }

  public List<ModelActivityItem> getSortedActivities(){
    List<ModelActivityItem> sortedList = new ArrayList<ModelActivityItem>();
    for(ModelActivityItem item: activityItems){
      sortedList.add(item);
    }

    // Order comes from TimeUtil.compareDates on the raw time values, so its direction is set by
    // that helper. Sorting a copy leaves the stored set unchanged.
    Collections.sort(sortedList, new Comparator<ModelActivityItem>() {
      @Override
      public int compare(ModelActivityItem lhs, ModelActivityItem rhs) {
        return compareActivities(lhs, rhs);
      }

      public int compareActivities(ModelActivityItem o1, ModelActivityItem o2) {
        return TimeUtil.compareDates(o1.getTimeRaw(), o2.getTimeRaw());
      }
    });

    return sortedList;
  }

  public void updateActivities(SuActivityFeed feed) {
    // Duplicates are checked only against items stored before this call, because the indexes are
    // updated only inside the loop below.
    Set<ModelActivityItem> result = filterDuplicates(createActivities(feed.activities));
    for (ModelActivityItem item : result) {
      activityItems.add(item);
      itemsById.put(item.getItemId(), item);

      // Conversation items are also indexed by conversation id, so that a newer item for the same
      // conversation can later replace them.
      if (item.isConversation()) {
        itemsByKey.put(item.getConversationModel().getConversationId(), item);
      }
    }
  }

  private List<ModelActivityItem> createActivities(SuActivity[] responses) {
    List<ModelActivityItem> mActivities = new ArrayList<ModelActivityItem>();
    // Null entries are skipped, and items that fail isActionable are logged and dropped.
    for (int i = 0; i < responses.length; i++) {
      SuActivity response = responses[i];
      if (response == null) {
        continue;
      }
      ModelActivityItem item = new ModelActivityItem(response);
      if (item.isActionable()) {
        mActivities.add(item);
      } else {
        Log.w(LOG_TAG, "Invalid SuUserActivityItem.");
      }
    }

    return mActivities;
  }

  /**
   * If a stored conversation item with the same key isOlderThan the incoming one, the stored item
   * is removed from all three indexes. An incoming item is kept only if its id is not already
   * stored.
   */
  private Set<ModelActivityItem> filterDuplicates(List<ModelActivityItem> items) {
    Set<ModelActivityItem> result = new HashSet<ModelActivityItem>();
    for (ModelActivityItem item : items) {
      if (item.isConversation()) {
        String key = item.getConversationModel().getConversationId();
        // Conversation items with an empty id are never matched against stored items.
        if (!TextUtils.isEmpty(key) && itemsByKey.containsKey(key)) {
          ModelActivityItem existingItem = itemsByKey.get(key);
          if (existingItem.isOlderThan(item)) {
            activityItems.remove(existingItem);
            itemsById.remove(existingItem.getItemId());
            itemsByKey.remove(key);
          }
        }
      }

      // The id check runs after any removal, so a replaced item frees its id. For example, if the
      // stored item has id 7 and key c1 and is older than an incoming item with id 7 and key c1,
      // the stored item is removed and the incoming one is kept. The age test only decides whether
      // the stored item goes; an incoming item with an unseen id is kept either way.
      if (!itemsById.containsKey(item.getItemId())) {
        result.add(item);
      }
    }
    return result;
  }

  public void destroyInstances() {
    SuLog.infoIf(false, LOG_TAG, "destroyInstances");
    // Clears this manager's items and the shared registry. This manager's listeners and snapshot
    // stay, and other managers keep their own data but are no longer reachable through
    // getInstance.
    activityItems.clear();
    itemsById.clear();
    itemsByKey.clear();
    instances.clear();
  }

  /**
   * Replaces the stored snapshot, then calls onAdLoaded on each listener in the order the
   * listeners were added.
   */
  public void updateSnapshot(SuActivitySnapshot result) {
    SuLog.infoIf(false, LOG_TAG, "updateSnapShot");
    snapshot = result;
    for (AdListener listener : listeners) {
      listener.onAdLoaded(result);
    }
  }

  /**
   * Only forwards the count to listeners through onAdStatus; no stored state changes.
   */
  public void resetCount(int count) {
    SuLog.infoIf(false, LOG_TAG, "resetCount");
    for (AdListener listener : listeners) {
      listener.onAdStatus(count);
    }
  }

  public SuActivitySnapshot getSnapshot() {
    return snapshot;
  }

  public void addListener(AdListener listener) {
    // Uses equals, so adding a listener that is already registered does nothing.
    if (!listeners.contains(listener)) {
      SuLog.infoIf(false, LOG_TAG, "addListener");
      listeners.add(listener);
    }
  }

  public void removeListener(AdListener listener) {
    if (listeners.contains(listener)) {
      SuLog.infoIf(false, LOG_TAG, "removeListener");
      listeners.remove(listener);
    }
  }
}
