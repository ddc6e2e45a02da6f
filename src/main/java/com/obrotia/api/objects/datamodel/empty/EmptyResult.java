/*
 * Provides one shared SuInterest instance, built with a null constructor argument and implementing
 * ModelMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.objects.datamodel.SuInterest;

public class EmptyResult extends SuInterest implements ModelMarker {
    public static EmptyResult INSTANCE = new EmptyResult();

    EmptyResult() {
        super(null);
    }
}
