/*
 * Provides one shared SuUser instance, built with a null argument and implementing ModelMarker.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.objects.datamodel.SuUser;

public class EmptyTag extends SuUser implements ModelMarker {
    public static EmptyTag INSTANCE = new EmptyTag();

    EmptyTag() {
        super(null);
    }
}
