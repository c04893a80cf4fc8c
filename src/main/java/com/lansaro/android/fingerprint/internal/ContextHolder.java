/*
 * Wraps an Android Context in a mutable field so it can be passed around.
 */
package com.lansaro.android.fingerprint.internal;

import android.content.Context;

final class ContextHolder {
    Context context;

    ContextHolder(Context context) {
        this.context = context;
    }
}
