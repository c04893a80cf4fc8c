package com.lansaro.android.fingerprint.internal;

import com.lansaro.android.fingerprint.FlagMode;
import com.lansaro.android.fingerprint.SimplFingerprintListener;

import java.util.HashMap;

/**
 * Produces device fingerprints and reports results through the given listener; flags added
 * beforehand shape what is generated.
 */
public interface FingerprintGenerator {

  void generateFingerprint(SimplFingerprintListener listener);

  /**
   * Tags are extra key-value pairs attached to this fingerprint.
   */
  void generateFingerprint(final SimplFingerprintListener listener,
    HashMap<String, String> tags);

  void generateTransactionFingerprint(final SimplFingerprintListener listener);

  void addFlags(FlagMode flagMode);

  void addFlags(String... flags);
}
