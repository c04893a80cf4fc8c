/*
 * Wallet whose balance stream is the LazyPayRepository eligibility result, passed through
 * unchanged; it reports itself as unavailable.
 */
package com.torsalix.bbinstant.payments.model;

import android.util.Pair;

import com.torsalix.bbinstant.core.payments.repository.LazyPayRepository;

import io.reactivex.Observable;

public class LazyPayWallet extends BaseWallet implements BalanceSource {

  private LazyPayRepository lazyRepository;

  protected LazyPayWallet(WalletState state) {
    super(state);
    this.lazyRepository = new LazyPayRepository();
  }

  @Override
  public Observable<Pair<PaymentType, Boolean>> observeBalance() {
    return lazyRepository.checkEligibility().map(this::checkResult);
  }

  /**
   * Unboxing second throws NullPointerException when it is null, which turns that result into a
   * stream error. Other pairs pass through as they are.
   */
  private Pair<PaymentType, Boolean> checkResult(Pair<PaymentType, Boolean> result) {
    result.second.booleanValue();
    return result;
  }

  @Override
  public boolean isAvailable() {
    return false;
  }
}
