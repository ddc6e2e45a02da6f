/*
 * Empty marker interface that declares no methods or constants.
 */
package com.obrotia.api.callback.marker;

public interface ResponseMarker
{
}
