/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric 1.4.8, not served by any registry; the Fabric
 * service is shut down). with() keeps the kits and starts nothing, so App.onCreate runs without the service.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Fabric {

    private static Fabric singleton;

    private final Collection<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Collections.unmodifiableCollection(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
