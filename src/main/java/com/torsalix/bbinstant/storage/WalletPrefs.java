/*
 * Lazily created singleton that stores, through SharedPrefs, the last Kwik24 balance, the minimum
 * balance and its availability, the wallet-enabled flag and the default payment key. The boolean
 * flags read false until they are set.
 */
package com.torsalix.bbinstant.storage;

import com.torsalix.bbinstant.payments.model.PaymentType;

public class WalletPrefs {

  private static WalletPrefs instance;

  private WalletPrefs() {
  }

  public static WalletPrefs getInstance() {
    if (instance == null) instance = new WalletPrefs();
    return instance;
  }

  public void saveKwik24Balance(int balance) {
    SharedPrefs.getInstance().putInt("last_kwik24_balance", balance);
  }

  /**
   * An unsaved balance comes back as Integer.MIN_VALUE, the SharedPrefs int default, not zero.
   * getMinBalanceRequired behaves the same way.
   */
  public int getKwik24Balance() {
    return SharedPrefs.getInstance().getInt("last_kwik24_balance");
  }

  public void saveMinBalance(int minBalance) {
    SharedPrefs.getInstance().putInt("min_balance_required", minBalance);
  }

  public void setMinBalanceAvailable(boolean isAvailable) {
    SharedPrefs.getInstance().putBoolean("was_min_balance_available", isAvailable);
  }

  public boolean isMinBalanceAvailable() {
    return SharedPrefs.getInstance().getBoolean("was_min_balance_available");
  }

  public int getMinBalanceRequired() {
    return SharedPrefs.getInstance().getInt("min_balance_required");
  }

  public void setWalletEnabled(boolean isEnabled) {
    SharedPrefs.getInstance().putBoolean("was_wallet_enabled", isEnabled);
  }

  public boolean isWalletEnabled() {
    return SharedPrefs.getInstance().getBoolean("was_wallet_enabled");
  }

  public void setDefaultPayment(String payment) {
    SharedPrefs.getInstance().putString("last_default_payment", payment);
  }

  /**
   * Returns null when nothing is stored. Any other string is mapped by PaymentType.fromKey, so
   * setDefaultPayment needs a key that method accepts.
   */
  public PaymentType getDefaultPayment() {
    String key = SharedPrefs.getInstance().getString("last_default_payment");
    return key == null ? null : PaymentType.fromKey(key);
  }
}
