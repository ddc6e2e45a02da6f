/*
 * Describes a buffer invalidation by its age, size in bytes, item count and index range, and sends
 * it in one call through send.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricBufferInvalidated extends SuMetricBase {

    //
    // Member Variables
    //

    private long seconds;
    private int sizeBytes;
    private int itemCount;
    private int startIndex;
    private int endIndex;

    //
    // Constructors
    //

    public SuMetricBufferInvalidated(long milliseconds, int sizeBytes, int itemCount, int startIndex, int endIndex) {
        super("Stumble Buffer Invalidated");
        // Integer division truncates, so 2999 ms becomes 2 seconds and anything under 1000 ms
        // becomes 0.
        this.seconds = milliseconds / 1000;
        this.sizeBytes = sizeBytes;
        this.itemCount = itemCount;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    //
    // Public Methods
    //

    public static boolean send(long milliseconds, int sizeBytes, int itemCount, int startIndex, int endIndex) {
        return new SuMetricBufferInvalidated(milliseconds, sizeBytes, itemCount, startIndex, endIndex).dispatch();
    }
}
