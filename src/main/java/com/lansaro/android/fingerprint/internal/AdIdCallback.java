/*
 * Receives the advertising id string that AdIdTask delivers when it finishes.
 */
package com.lansaro.android.fingerprint.internal;

interface AdIdCallback {
    void onResult(String adId);
}
