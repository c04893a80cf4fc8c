package com.lansaro.android.fingerprint.internal;

/**
 * A FingerprintGenerator that SimplFingerprint delegates to: DeviceFingerprintProvider once the SDK is
 * initialised, NullFingerprintProvider otherwise.
 */
public interface FingerprintProvider extends FingerprintGenerator {
}
