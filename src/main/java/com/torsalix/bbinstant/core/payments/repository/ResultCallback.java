/*
 * Callback pair: onSuccess receives a result, onError receives the failure.
 */
package com.torsalix.bbinstant.core.payments.repository;

public interface ResultCallback<T> {
    void onSuccess(T action);

    void onError(Throwable errorInfo);
}
