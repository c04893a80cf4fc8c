/*
 * Contract for one payment method: availability, a balance check stream, callback-based payment,
 * its wallet state and a name.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.repository.ResultCallback;

import io.reactivex.Observable;

public interface PaymentHandler {

    boolean isAvailable();

    Observable<Boolean> checkBalance();

    void pay(double amount, ResultCallback<Boolean> callback);

    WalletState getBalanceInfo();

    String name();
}
