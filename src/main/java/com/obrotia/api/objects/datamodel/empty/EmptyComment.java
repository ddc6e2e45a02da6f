/*
 * Holds one shared SuListItem instance built with null; code outside this package cannot construct
 * more.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.objects.datamodel.SuListItem;

public class EmptyComment extends SuListItem {
    public static EmptyComment INSTANCE = new EmptyComment();

    EmptyComment() {
        super(null);
    }
}
