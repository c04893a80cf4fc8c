/*
 * Emits pairs of a payment type and a boolean flag as an RxJava Observable.
 */
package com.torsalix.bbinstant.payments.model;

import android.util.Pair;

import io.reactivex.Observable;

public interface BalanceSource {

  Observable<Pair<PaymentType, Boolean>> observeBalance();

}
