/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric 1.4.8, not served by any registry; the Fabric
 * service is shut down). Only the members the Crashlytics kit in src/main/java overrides.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();
}
