/*
 * Acts as a FingerprintProvider that does no work. Flag calls are ignored, and each generate
 * method reports the fixed string "something went wrong" to a non-null listener instead of
 * fingerprint data.
 */
package com.lansaro.android.fingerprint.internal;

import com.lansaro.android.fingerprint.FlagMode;
import com.lansaro.android.fingerprint.SimplFingerprintListener;

import java.util.HashMap;

public final class NullFingerprintProvider implements FingerprintProvider {

    @Override
    public final void addFlags(FlagMode mode) {
    }

    @Override
    public final void addFlags(String... flags) {
    }

    @Override
    public final void generateFingerprint(SimplFingerprintListener listener) {
        // A null listener is accepted, and the call then does nothing.
        if (listener != null) {
            listener.fingerprintData("something went wrong");
        }
    }

    @Override
    public final void generateFingerprint(
            SimplFingerprintListener listener,
            HashMap<String, String> uidMap
    ) {
        // The uid map is ignored.
        if (listener != null) {
            listener.fingerprintData("something went wrong");
        }
    }

    @Override
    public final void generateTransactionFingerprint(SimplFingerprintListener listener) {
        if (listener != null) {
            listener.fingerprintData("something went wrong");
        }
    }
}
