/*
 * Chains two lookups: first the current user's following list through ModelCurrentUser, then the
 * activity snapshot for the given userId. The request finishes after the second one answers. The
 * snapshot is fetched only if the first request completed; otherwise the first result goes to the
 * listener and the request finishes there. On the success path the listener hears only about the
 * snapshot request, and onRequestAdded is never called.
 */
package com.obrotia.android.app.request;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuUser;

public class UserDataRequest extends BaseAggregateRequest {

    private static final String logTag = "c";

    private String userId;

    public UserDataRequest(String userId) {
        this.userId = userId;
    }

    @Override
    protected void onStart() {
        fetchCurrentUser();
    }

    private void fetchCurrentUser() {
        SuLog.infoIf(false, logTag, "requestUserData");

        ModelCurrentUser user = ModelCurrentUser.getInstance();
        user.requestFollowing(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser data) {
                SuLog.infoIf(false, logTag, "onResult[requestUserData]: " + request.isCompleted());

                // An incomplete first request ends the whole aggregate here, and finish resets the
                // started flag so start may be called again.
                if(request.isCompleted()) {
                    fetchActivityCenterSnapshot();
                } else {
                    observer.onRequestCompleted(request, data);
                    finish();
                }
            }
        });
    }

    private void fetchActivityCenterSnapshot() {
        SuLog.infoIf(false, logTag, "requestActivityCenterSnapShot");

        Registry.apiClient.getActivitySnapshot(new SuRequestObserverAndroid<SuActivitySnapshot>() {
            @Override
            public void onResult(ApiRequest request, SuActivitySnapshot data) {
                SuLog.infoIf(false, logTag, "onResult[requestActivityCenterSnapShot]: " + request.isCompleted());

                // The snapshot result is reported whether or not its request completed, and finish
                // follows in either case.
                observer.onRequestCompleted(request, data);
                finish();
            }
        }, userId);
    }
}
