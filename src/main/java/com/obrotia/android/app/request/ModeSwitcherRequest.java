/*
 * Runs two API calls one after the other on a low-priority background thread. Each call is
 * reported to the listener when it is added and again when it completes, and finishOnUiThread then
 * delivers onFinished on the main thread. The first call asks for the logged-in user's interests
 * and the second for the signup interests. Neither result is kept here; the listener receives each
 * model through onRequestCompleted.
 */
package com.obrotia.android.app.request;

import com.obrotia.android.app.data.Registry;
import com.obrotia.api.ApiRequest;

public class ModeSwitcherRequest extends BaseAggregateRequest {

    /**
     * Builds and starts the request in one step; isStarted on the returned instance stays true
     * until the thread finishes.
     */
    public static ModeSwitcherRequest createAndStart(AggregateRequestListener observer) {
        ModeSwitcherRequest request = new ModeSwitcherRequest();
        request.start(observer);
        return request;
    }

    /**
     * Runs both requests on a background thread and finishes on the main thread.
     * The second request is only made when the first one completed.
     */
    @Override
    protected void onStart() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if(trySwitchMode()) {
                    if(fetchCurrentMode()) {
                        finishOnUiThread();
                        return;
                    }
                }

                finishOnUiThread();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private boolean trySwitchMode() {
        try {
            ApiRequest modeRequest = Registry.apiClient.getInterestsForUser(null, Registry.apiClient.loggedInUser.userId);
            observer.onRequestAdded(modeRequest);
            modeRequest.awaitCompletion();
            observer.onRequestCompleted(modeRequest, modeRequest.model);

            // A false result here, or from the catch, skips the second request, but the thread
            // still finishes.
            return modeRequest.isCompleted();
        } catch (InterruptedException | NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean fetchCurrentMode() {
        try {
            ApiRequest modeRequest = Registry.apiClient.getSignupInterests(null);
            observer.onRequestAdded(modeRequest);
            modeRequest.awaitCompletion();
            observer.onRequestCompleted(modeRequest, modeRequest.model);

            return modeRequest.isCompleted();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

}
