/*
 * Exposes one shared SuListItem instance whose superclass constructor receives null.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.objects.datamodel.SuListItem;

public class EmptyUser extends SuListItem {
    public static EmptyUser INSTANCE = new EmptyUser();

    EmptyUser() {
        super(null);
    }
}
