package com.obrotia.android.app.stumble;

/**
 * Receives STUMBLE_READY and STUMBLE_INVALIDATED from StumbleModelWorker, always while the
 * worker's lock is held.
 */
public interface StumbleModelWorker$StumbleResultListener
{
    public static final StumbleModelWorker$StumbleResultListener NO_OP = new StumbleModelWorker$StumbleResultListener$NoOpListener();

    public abstract boolean onStumbleEvent(StumbleEventType eventData, Object result);
}
