package com.lansaro.android.fingerprint;

/**
 * Receives a generated fingerprint, or an error text in its place.
 */
public interface SimplFingerprintListener {

    void fingerprintData(String fingerprint);
}
