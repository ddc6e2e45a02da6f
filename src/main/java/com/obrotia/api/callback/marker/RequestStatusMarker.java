/*
 * Request statuses compared by value. Pending (0) and Running (1) sort below every finished state,
 * so checks like "> Running" mean finished.
 */
package com.obrotia.api.callback.marker;

public interface RequestStatusMarker
{

   final static int SuRequestStatusPending = 0;
   final static int SuRequestStatusRunning = 1;
   final static int SuRequestStatusFailed = 4;
   final static int SuRequestStatusCompleted = 5;
   final static int SuRequestStatusCanceled = 3;
}
