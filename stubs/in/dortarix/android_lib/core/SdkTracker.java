/*
 * Stand-in for the payment-page SDK's in.dortarix.android_lib.core.SdkTracker (the SDK's AAR is not served by
 * any registry): exceptions are logged to logcat, not sent anywhere.
 */
package in.dortarix.android_lib.core;

import android.util.Log;

public class SdkTracker {

    private static SdkTracker instance;

    public static synchronized SdkTracker getInstance() {
        if (instance == null) {
            instance = new SdkTracker();
        }
        return instance;
    }

    public void trackException(String tag, Exception exception) {
        Log.e(tag, "SDK exception", exception);
    }
}
