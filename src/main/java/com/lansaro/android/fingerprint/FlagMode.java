package com.lansaro.android.fingerprint;

/**
 * Modes a caller can add to a fingerprint generator with addFlags(FlagMode); none is used by the app.
 */
public enum FlagMode {
}
