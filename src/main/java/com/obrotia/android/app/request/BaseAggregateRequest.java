/*
 * Base for multi-step requests: start stores the listener and runs onStart, ignoring further calls
 * until finish clears the flag and calls onFinished. finishOnUiThread runs finish directly on the
 * main thread and otherwise posts it through the main handler.
 */
package com.obrotia.android.app.request;

import com.obrotia.android.app.SUApp;

public abstract class BaseAggregateRequest {

    protected AggregateRequestListener observer;

    private boolean started = false;

    public void start(AggregateRequestListener observer) {
        if(started) {
            return;
        }

        started = true;

        this.observer = observer;

        onStart();
    }

    public boolean isStarted() {
        return started;
    }

    protected abstract void onStart();

    protected void finish() {
        started = false;
        // Uses the observer stored by start, so finish requires start to have run first.
        observer.onFinished();
    }

    protected void finishOnUiThread() {
        if(SUApp.getInstance().isOnMainThread()) {
            finish();
        } else {
            SUApp.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

}
