/*
 * Error codes stored in SuException.code: 1 for unexpected failures, 2 for network failures.
 */
package com.obrotia.api.callback.marker;

public interface ErrorMarker
{
   final static int SUErrorOther = 1;
   final static int SUErrorNetwork = 2;
}
