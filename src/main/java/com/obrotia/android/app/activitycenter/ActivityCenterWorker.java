/*
 * Process-wide singleton that collects activity items from server responses, indexed by id, plus
 * the latest snapshot, and reports snapshot changes to one listener at a time. Responses are
 * merged through addResponse, which skips ids already stored, and readers get a newly built list
 * sorted by ActivityItemComparator.
 */
package com.obrotia.android.app.activitycenter;

import com.obrotia.android.app.activitycenter.request.FetchItemsRequest;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.api.objects.datamodel.ActivityItemList;
import com.obrotia.api.objects.datamodel.ActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuUserActivityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityCenterWorker {

  private static ActivityCenterWorker instance;

  /**
   * Starts as the EMPTY listener so setSnapshot can call it without a null check.
   */
  private ActivityCenterListener listener = ActivityCenterListener.EMPTY;

  private boolean loaded = false;

  // keep a copy of our activity items state
  private Set<ActivityItem> items = new HashSet<>();

  // for quick reference
  private Map<String, ActivityItem> itemsById = new HashMap<>();

  private ActivitySnapshot snapshot;

  public static ActivityCenterWorker getInstance() {
    if (instance == null) {
      instance = new ActivityCenterWorker();
    }
    return instance;
  }

  public static boolean hasInstance() {
    if (instance == null) {
      return false;
    }
    return true;
  }

  /**
   * A new list is built on every call, so sorting it or changing it leaves the stored set
   * untouched.
   */
  public List<ActivityItem> getItems() {
    List<ActivityItem> retList = new ArrayList<>();

    for (ActivityItem item : items) {
      retList.add(item);
    }

    Collections.sort(retList,
        new ActivityItemComparator(this));
    return retList;
  }

  public void addResponse(ActivityItemList response) {
    // response.items must not be null, since toModelItems reads its length.
    ActivityItem[] newItems = toModelItems(response.items);
    Set<ActivityItem> newSet = filterNewItems(newItems);

    // An item whose id is already stored is skipped and never replaces the stored one.
    for (ActivityItem item : newSet) {
      items.add(item);
      itemsById.put(item.getId(), item);
    }
  }

  private ActivityItem[] toModelItems(SuUserActivityItem[] suItems) {
    ActivityItem[] retItems = new ActivityItem[suItems.length];
    for (int i = 0; i < suItems.length; i++) {
      retItems[i] = new ActivityItem(suItems[i]);
    }
    return retItems;
  }

  private Set<ActivityItem> filterNewItems(ActivityItem[] newItems) {
    Set<ActivityItem> retSet = new HashSet<>();

    for (int i = 0; i < newItems.length; i++) {
      // Only ids already stored are checked here; items are not compared with others in the same
      // batch.
      if (!itemsById.containsKey(newItems[i].getId())) {
        retSet.add(newItems[i]);
      }
    }

    return retSet;
  }

  public void clear() {
    items.clear();
    itemsById.clear();
    FetchItemsRequest.clearCaches();
    // Dropping the singleton makes the next getInstance build a new worker, while callers that
    // still hold this one see it emptied.
    instance = null;
  }

  public void setSnapshot(ActivitySnapshot shot) {
    this.snapshot = shot;
    // Listeners are notified even when the new snapshot is null.
    listener.onSnapshotChanged(shot);
  }

  public ActivitySnapshot getSnapshot() {
    return snapshot;
  }

  public void setListener(ActivityCenterListener listener) {
    this.listener = listener;
  }
}
