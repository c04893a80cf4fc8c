/*
 * Base payment handler that holds a WalletState and a PaymentRepository, and builds the concrete
 * handler for a payment type. Subclasses replace the state through setState. checkBalance, pay,
 * delink and name all read the state through getBalanceInfo, so an override of that getter changes
 * all of them together. Subclasses such as Kwik24Wallet add checks before delegating to the
 * default pay here.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.repository.PaymentRepository;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.wallet.error.PaymentException;

import io.reactivex.Observable;

public class BaseWallet implements PaymentHandler {

  protected WalletState state;
  protected PaymentRepository walletRepository;

  protected BaseWallet(WalletState state) {
    this.state = state;
    walletRepository = new PaymentRepository();
  }

  /**
   * Each case builds a BalanceState from the type and wraps it in that type's handler. A type with
   * no case returns null, and a null type throws NullPointerException at the switch.
   */
  public static PaymentHandler create(PaymentType paymentType) {
    switch (paymentType) {
      case ZETA:
        return new UnavailablePaymentMethod(BalanceState.fromType(paymentType));
      case SIMPL:
        return new SimplPaymentMethod(BalanceState.fromType(paymentType));
      case LAZYPAY:
        return new LazyPayWallet(BalanceState.fromType(paymentType));
      case PAYTM:
        return new PaytmPaymentMethod(BalanceState.fromType(paymentType));
      case KWIK24CREDIT:
        return new Kwik24Wallet(BalanceState.fromType(paymentType));
      case ZETASODEXO:
        return new CheckoutPaymentMethod(BalanceState.fromType(paymentType));
      case EMPLOYER:
        return new EmployerWallet(BalanceState.fromType(paymentType));
    }

    return null;
  }

  @Override
  public WalletState getBalanceInfo() {
    return state;
  }

  protected void setState(WalletState state) {
    this.state = state;
  }

  /**
   * Makes this state's payment type the default through the repository and returns that call's
   * result stream.
   */
  @Override
  public Observable<Boolean> checkBalance() {
    return walletRepository.setDefaultPayment(getBalanceInfo().getPaymentType());
  }

  /**
   * An enabled state succeeds at once. Otherwise the error depends on the flags in this order: not
   * registered gives DeclinedException, registered but not authenticated gives AuthException, and
   * registered and authenticated gives TimeoutException.
   */
  @Override
  public void pay(double amount, ResultCallback<Boolean> callback) {
    if (getBalanceInfo().isEnabled()) {
      callback.onSuccess(true);
      return;
    }

    PaymentException error;
    if (getBalanceInfo().isRegistered()) {
      if (getBalanceInfo().isAuthenticated()) {
        if (getBalanceInfo().isEnabled()) {
          callback.onError(new PaymentException());
          return;
        } else {
          error = new PaymentException.TimeoutException();
        }
      } else {
        error = new PaymentException.AuthException();
      }
    } else {
      error = new PaymentException.DeclinedException();
    }
    callback.onError(error);
  }

  /**
   * Unlinks the payment type through the repository.
   */
  public Observable<Boolean> delink() {
    return walletRepository.unlinkPayment(getBalanceInfo().getPaymentType());
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  /**
   * The case-insensitive suffix check keeps the word from being doubled: "Cash" becomes "Cash
   * Wallet", while "Cash WALLET" is returned unchanged.
   */
  @Override
  public String name() {
    return getBalanceInfo().getPaymentType().getDisplayName().toLowerCase().endsWith("wallet") ?
      getBalanceInfo().getPaymentType().getDisplayName() :
      getBalanceInfo().getPaymentType().getDisplayName().concat(" Wallet");
  }
}
