/*
 * Exposes one shared SuComment instance whose superclass constructor receives null.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.objects.datamodel.SuComment;

public class EmptyModel extends SuComment {
    public static EmptyModel INSTANCE = new EmptyModel();

    EmptyModel() {
        super(null);
    }
}
