/*
 * Wallet with top-up, enablement and transaction-status calls through Kwik24Repository, plus local
 * flags that gate payment. syncEnabled or setAuthorized writes the authorized flag, and pay checks
 * it before the base rules apply. The recharge flag is read back as isBlocked, and refreshState
 * swaps in a state with a new balance.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.model.PaymentPayload;
import com.torsalix.bbinstant.core.payments.repository.Kwik24Repository;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.wallet.error.PaymentException;

import io.reactivex.Observable;

public class Kwik24Wallet extends BaseWallet {

  private double amount;
  /**
   * Starts false, so pay fails with NetworkException until syncEnabled emits true or
   * setAuthorized(true) is called.
   */
  private boolean authorized;
  /**
   * Set through setRechargeInProgress; it is read back only through isBlocked.
   */
  private boolean rechargeInProgress;

  private Kwik24Repository kwikRepository;

  protected Kwik24Wallet(WalletState state) {
    super(state);
    this.kwikRepository = new Kwik24Repository();
  }

  /**
   * Passes the amount to addMoney and relays its payload stream unchanged.
   */
  public Observable<PaymentPayload> requestPayment(int amount) {
    return kwikRepository.addMoney(amount);
  }

  /**
   * Each result is stored in authorized before it is emitted, so a later pay sees the repository's
   * answer. An error passes through and leaves authorized as it was. Disposal cancels the
   * repository subscription.
   */
  public Observable<Boolean> syncEnabled(boolean enabled) {
    return Observable.create(emitter -> {
      emitter.setCancellable(kwikRepository.enableWallet(enabled).subscribe(aBoolean -> {
        authorized = aBoolean;
        if (!emitter.isDisposed()) {
          emitter.onNext(aBoolean);
        }
      }, throwable -> {
        if (!emitter.isDisposed()) {
          emitter.onError(throwable);
        }
      })::dispose);
    });
  }

  /**
   * Forwards the order id and status to updateTransactionStatus and returns its result stream.
   */
  public Observable<Boolean> linkAccount(String orderId, String txnStatus) {
    return kwikRepository.updateTransactionStatus(orderId, txnStatus);
  }

  protected void setAmount(double amount) {
    this.amount = amount;
  }

  public double getAmount() {
    return amount;
  }

  public void setAuthorized(boolean authorized) {
    this.authorized = authorized;
  }

  public boolean isAuthorized() {
    return authorized;
  }

  /**
   * Authorization is checked first, so an unauthorized wallet fails with NetworkException
   * even when enabled.
   */
  @Override
  public void pay(double amount, ResultCallback<Boolean> callback) {
    if (!isAuthorized()) {
      callback.onError(new PaymentException.NetworkException());
      return;
    }
    super.pay(amount, callback);
  }

  /**
   * Builds a new state that copies every field except balance; isEnabled is carried over,
   * not recalculated from the new balance.
   */
  protected void refreshState(double balance) {
    setState(new BalanceState(
      getBalanceInfo().getPaymentType(),
      balance,
      getBalanceInfo().getMinimumBalance(),
      getBalanceInfo().isEnabled(),
      getBalanceInfo().isAuthenticated(),
      getBalanceInfo().isRegistered(),
      getBalanceInfo().isEcr()
    ));
  }

  protected void setRechargeInProgress(boolean rechargeInProgress) {
    this.rechargeInProgress = rechargeInProgress;
  }

  public boolean isBlocked() {
    return rechargeInProgress;
  }

}
