/*
 * Lets each request run once at a time: start keeps the observer and calls execute only when idle,
 * and subclasses must call finishRequest to clear the flag and notify onComplete.
 */
package com.obrotia.android.app.activitycenter.request;

public abstract class BaseActivityCenterRequest {

    private boolean running = false;

    protected ActivityCenterObserver observer;

    public void start(ActivityCenterObserver observer) {
        if (!running) {
            running = true;
            this.observer = observer;
            execute();
        }
    }

    protected abstract void execute();

    public boolean isRunning() {
        return running;
    }

    protected void finishRequest() {
        running = false;
        observer.onComplete();
    }

}
