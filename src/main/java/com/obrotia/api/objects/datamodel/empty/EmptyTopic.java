/*
 * Provides one shared UrlModel instance, built with a null constructor argument and implementing
 * ErrorMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

public class EmptyTopic extends UrlModel implements ErrorMarker {
    public static EmptyTopic INSTANCE = new EmptyTopic();

    EmptyTopic() {
        super(null);
    }
}
