/*
 * Fetches an activity snapshot; fetchWithSnapshot then starts a reset FetchItemsRequest whose page
 * size is the snapshot's itemCount, and that request reports to this request's observer.
 */
package com.obrotia.android.app.activitycenter.request;

import com.obrotia.android.app.data.Registry;
import com.obrotia.api.objects.datamodel.ActivitySnapshot;

public class RefreshRequest extends BaseActivityCenterRequest {

    @Override
    protected void execute() {
        refresh();
    }

    public void refresh() {
        Registry.api.fetchActivitySnapshot(new RefreshSnapshotCallback(this));
    }

    final void fetchWithSnapshot(ActivitySnapshot snapshot) {
        FetchItemsRequest fetchRequest = new FetchItemsRequest();
        fetchRequest.setLimit(snapshot.itemCount);
        fetchRequest.setReset(true);
        fetchRequest.start(observer);
    }

}
