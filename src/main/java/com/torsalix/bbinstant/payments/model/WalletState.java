package com.torsalix.bbinstant.payments.model;

/**
 * Read-only snapshot of one payment type's balance and account flags.
 */
public interface WalletState {

  PaymentType getType();

  String getAccountId();

  double getBalance();

  double getMinBalance();

  boolean isMinBalanceMet();

  boolean isEnabled();

  boolean isAuthenticated();

  boolean isRegistered();

}
