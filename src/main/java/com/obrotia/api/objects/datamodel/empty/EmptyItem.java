/*
 * Supplies one shared UrlModel instance, constructed with a null argument and implementing
 * ModelMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

public class EmptyItem extends UrlModel implements ModelMarker {
    public static EmptyItem INSTANCE = new EmptyItem();

    /**
     * Package-private, so code elsewhere reaches the object only through INSTANCE.
     */
    EmptyItem() {
        super(null);
    }
}
