/*
 * Provides one shared SuUser instance, built with a null constructor argument and implementing
 * ModelMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.objects.datamodel.SuUser;

public class EmptyCategory extends SuUser implements ModelMarker {
    public static EmptyCategory INSTANCE = new EmptyCategory();

    EmptyCategory() {
        super(null);
    }
}
