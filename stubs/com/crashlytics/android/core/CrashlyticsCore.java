/*
 * Stand-in for the Crashlytics kit's com.crashlytics.android.core.CrashlyticsCore (Crashlytics 2.10.1, not served by any
 * registry; the Fabric service is shut down). A kit that does nothing.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics-core";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }
}
