package com.lansaro.android.fingerprint.commons.exception;

import android.util.Log;

/**
 * Reports errors caught inside the SDK. Here they are written to the log only.
 */
public final class ExceptionNotifier {

    private static final String TAG = "ExceptionNotifier";
    private static ExceptionNotifier sharedInstance;

    private ExceptionNotifier() {
    }

    public static synchronized ExceptionNotifier getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ExceptionNotifier();
        }
        return sharedInstance;
    }

    public void send(Throwable throwable) {
        Log.w(TAG, "SDK error", throwable);
    }
}
