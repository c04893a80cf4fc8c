package com.torsalix.bbinstant.payments.model;

import android.util.Pair;

import e.b.o;

/**
 * Payment methods that can report a per-type boolean outcome as a stream.
 */
public interface BalanceSource {

  o<Pair<PaymentType, Boolean>> observeBalance();

}
