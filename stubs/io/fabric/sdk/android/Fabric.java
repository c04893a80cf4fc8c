/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric 1.4.8, not served by any registry; the Fabric
 * service is shut down). with() starts none of the kits, so App.onCreate runs without the service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
