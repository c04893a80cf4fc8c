/*
 * Stand-in for the Crashlytics kit's com.crashlytics.android.beta.Beta (Crashlytics 2.10.1, not served by any
 * registry; the Fabric service is shut down). A kit that does nothing.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Boolean> {

    @Override
    protected Boolean doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }
}
