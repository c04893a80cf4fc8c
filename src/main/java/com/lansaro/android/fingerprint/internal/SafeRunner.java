/*
 * Runs a task and turns any Throwable, including Errors, into a fallback value after logging it
 * and sending it to ExceptionNotifier. execute derives the value from the throwable,
 * executeOrDefault returns a fixed one, and executeQuietly returns null.
 */
package com.lansaro.android.fingerprint.internal;

import android.util.Log;

import com.lansaro.android.fingerprint.commons.exception.ExceptionNotifier;

class SafeRunner {

    private static final String TAG = "h";

    interface ExceptionMapper<T> {
        T map(Throwable throwable);
    }

    interface SafeTask<T> {
        T call();
    }

    static <T> T execute(SafeTask<T> task, ExceptionMapper<T> exceptionMapper) {
        try {
            return task.call();
        } catch (Throwable e) {
            // String.valueOf turns a null message into "null", so the log call always gets text.
            Log.e(TAG, String.valueOf(e.getMessage()));
            reportError(e);
            return exceptionMapper.map(e);
        }
    }

    static <T> T executeOrDefault(SafeTask<T> task, T defaultValue) {
        try {
            return task.call();
        } catch (Throwable e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            reportError(e);
            return defaultValue;
        }
    }

    static void executeQuietly(SafeTask<Void> task) {
        executeOrDefault(task, null);
    }

    private static void reportError(Throwable throwable) {
        // Failures while reporting are only logged, so a failing notifier cannot replace the
        // fallback value with a new exception.
        try {
            ExceptionNotifier.getSharedInstance().send(throwable);
        } catch (Throwable t) {
            Log.e(TAG, String.valueOf(t.getMessage()));
        }
    }
}
