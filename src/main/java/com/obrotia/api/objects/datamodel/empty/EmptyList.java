/*
 * Exposes one shared SuTopic instance whose superclass constructor receives null.
 */
package com.obrotia.api.objects.datamodel.empty;

import com.obrotia.api.objects.datamodel.SuTopic;

public class EmptyList extends SuTopic {
    public static EmptyList INSTANCE = new EmptyList();

    EmptyList() {
        super(null);
    }
}
