/*
 * Holds one wallet's balance figures and status flags behind the WalletState interface, built
 * either from a bare payment type or from a server balance detail. Every getter returns a
 * constructor-set field directly, except getName, which asks the PaymentType for its display name,
 * and isEnabled, which reports the minimum-balance-available flag.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.entity.PaymentEntity;

public class BalanceState implements WalletState {

    protected final PaymentType type;

    protected double balance;
    protected double minBalance;
    protected boolean minBalanceAvailable;
    protected boolean authenticated;
    protected boolean registered;
    protected boolean ecr;

    protected BalanceState(PaymentType type, double balance, double minBalance,
                           boolean minBalanceAvailable,
                           boolean authenticated,
                           boolean registered,
                           boolean ecr) {
        this.type = type;
        this.balance = balance;
        this.minBalance = minBalance;
        this.minBalanceAvailable = minBalanceAvailable;
        this.authenticated = authenticated;
        this.registered = registered;
        this.ecr = ecr;
    }

    public static BalanceState fromType(PaymentType type) {
        // With no server data yet, balance is Integer.MIN_VALUE and the minimum Integer.MAX_VALUE,
        // so any balance-versus-minimum comparison comes out short, and all four flags start
        // false.
        return new BalanceState(type, Integer.MIN_VALUE, Integer.MAX_VALUE, false, false, false, false);
    }

    /**
     * An unknown type key gives a state with a null type, so getName then throws.
     */
    public static BalanceState fromDetails(PaymentEntity.BalanceDetails balanceDetails) {
        // Each value is copied field by field; a null type string throws NullPointerException in
        // the String switch of PaymentType.fromKey.
        return new BalanceState(
                PaymentType.fromKey(balanceDetails.getType()),
                balanceDetails.getBalance(),
                balanceDetails.getMinbalance(),
                balanceDetails.isMinBalanceAvailable(),
                balanceDetails.isAuthenticated(),
                balanceDetails.isRegistered(),
                balanceDetails.isEcr());
    }

    @Override
    public double getMinimumBalance() {
        return minBalance;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public PaymentType getPaymentType() {
        return type;
    }

    @Override
    public boolean isEcr() {
        return ecr;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public String getName() {
        return type.getDisplayName();
    }

    @Override
    public boolean isEnabled() {
        // Enabled means only that the details marked a minimum balance as available; the balance
        // itself is not compared here.
        return minBalanceAvailable;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }
}
