/*
 * Exposes one shared SuList instance whose superclass constructor receives null.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.objects.datamodel.SuList;

public class EmptyFeed extends SuList {
    public static EmptyFeed INSTANCE = new EmptyFeed();

    EmptyFeed() {
        super(null);
    }
}
