package com.lansaro.android.fingerprint;

import android.content.Context;

import com.lansaro.android.fingerprint.internal.DeviceFingerprintProvider;
import com.lansaro.android.fingerprint.internal.FingerprintGenerator;
import com.lansaro.android.fingerprint.internal.FingerprintProvider;
import com.lansaro.android.fingerprint.internal.NullFingerprintProvider;

import java.util.HashMap;

/**
 * Entry point of the device-fingerprint SDK. init() sets up a generator for the user; until then, or
 * without a context, getInstance() answers through NullFingerprintProvider.
 */
public final class SimplFingerprint implements FingerprintGenerator {

    private static SimplFingerprint instance;

    private final FingerprintProvider provider;

    private SimplFingerprint(FingerprintProvider provider) {
        this.provider = provider;
    }

    public static synchronized void init(Context context, String phoneNumber, String email) {
        instance = new SimplFingerprint(context == null
                ? new NullFingerprintProvider()
                : new DeviceFingerprintProvider(context.getApplicationContext(), phoneNumber, email));
    }

    public static synchronized SimplFingerprint getInstance() {
        if (instance == null) {
            instance = new SimplFingerprint(new NullFingerprintProvider());
        }
        return instance;
    }

    @Override
    public void generateFingerprint(SimplFingerprintListener listener) {
        provider.generateFingerprint(listener);
    }

    @Override
    public void generateFingerprint(SimplFingerprintListener listener, HashMap<String, String> tags) {
        provider.generateFingerprint(listener, tags);
    }

    @Override
    public void generateTransactionFingerprint(SimplFingerprintListener listener) {
        provider.generateTransactionFingerprint(listener);
    }

    @Override
    public void addFlags(FlagMode flagMode) {
        provider.addFlags(flagMode);
    }

    @Override
    public void addFlags(String... flags) {
        provider.addFlags(flags);
    }
}
