// Stand-in for the Fabric SDK (reporting service that cannot be reached here): keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit... kits) {
        this.context = context;
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context, kits);
        }
        return singleton;
    }
}
