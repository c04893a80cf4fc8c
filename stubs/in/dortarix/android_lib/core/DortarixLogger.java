/*
 * Stand-in for the payment-page SDK's in.dortarix.android_lib.core.DortarixLogger (the SDK's AAR is not served
 * by any registry): logs to logcat only.
 */
package in.dortarix.android_lib.core;

import android.util.Log;

public class DortarixLogger {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void trackAndLogError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
