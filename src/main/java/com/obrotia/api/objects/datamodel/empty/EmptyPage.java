/*
 * Provides one shared SuComment instance, built with a null constructor argument and implementing
 * ModelMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.objects.datamodel.SuComment;

public class EmptyPage extends SuComment implements ModelMarker {
    public static EmptyPage INSTANCE = new EmptyPage();

    EmptyPage() {
        super(null);
    }
}
