// Stand-in for the Fabric SDK (reporting service that cannot be reached here): its kits have nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
