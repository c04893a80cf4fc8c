/*
 * Single-method callback reporting whether an operation succeeded.
 */
package com.torsalix.bbinstant;

public interface ResultCallback {
    void onResult(boolean success);
}
