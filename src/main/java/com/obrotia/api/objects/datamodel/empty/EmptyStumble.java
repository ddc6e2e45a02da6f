/*
 * Provides one shared UrlModel instance, built with a null constructor argument and implementing
 * ResponseMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

public class EmptyStumble extends UrlModel implements ResponseMarker {
    public static EmptyStumble INSTANCE = new EmptyStumble();

    EmptyStumble() {
        super(null);
    }
}
