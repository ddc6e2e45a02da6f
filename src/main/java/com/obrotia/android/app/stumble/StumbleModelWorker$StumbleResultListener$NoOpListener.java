package com.obrotia.android.app.stumble;

public class StumbleModelWorker$StumbleResultListener$NoOpListener
    implements StumbleModelWorker$StumbleResultListener
{
    /**
     * Ignores every event and returns false.
     */
    @Override
    public boolean onStumbleEvent(StumbleEventType eventData, Object result)
    {
        return false;
    }
}
