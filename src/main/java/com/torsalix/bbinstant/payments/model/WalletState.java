/*
 * Read-only view of a wallet's payment type, name, balances and status flags, as payment handlers
 * return it.
 */
package com.torsalix.bbinstant.payments.model;

public interface WalletState {

  PaymentType getPaymentType();

  String getName();

  double getBalance();

  double getMinimumBalance();

  boolean isEcr();

  boolean isEnabled();

  boolean isAuthenticated();

  boolean isRegistered();

}
