/*
 * execute loads the current user through a callback that holds this request, and refreshRemote
 * fetches an activity snapshot with a callback of the same kind.
 */
package com.obrotia.android.app.activitycenter.request;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;

public class UpdateRequest extends BaseActivityCenterRequest {

    @Override
    protected void execute() {
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        ModelCurrentUser.getInstance().load(new CurrentUserCallback(this));
    }

    final void refreshRemote() {
        Registry.api.fetchActivitySnapshot(new UpdateSnapshotCallback(this));
    }


}
