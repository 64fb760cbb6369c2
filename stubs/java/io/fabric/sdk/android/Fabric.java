// Stand-in for the Fabric SDK (plain stand-in): keeps the kits it is started with and
// reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit<?>[] kits;

    private Fabric(Kit<?>[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit<?>... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(kits);
            }
            return singleton;
        }
    }
}
