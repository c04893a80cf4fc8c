/*
 * Gson-mapped model of a payment balance response: it carries the same top-level keys as
 * AvailableTypes plus a recharge-in-progress flag, and its per-type entries add a balance, a
 * minimum balance, a minimum-balance-available flag and an authenticated flag. Keys are fixed by
 * the @SerializedName values, so two keys differ in case from their fields ("defaultpayment",
 * "minbalance") and must match the server's spelling exactly. The objects are mutable beans with
 * no checks, and isEmpty is the only derived value.
 */
package com.torsalix.bbinstant.core.payments.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PaymentEntity {
    @SerializedName("defaultpayment")
    @Expose
    private String defaultPayment;

    @SerializedName("walletEnable")
    @Expose
    private boolean walletEnable;

    /**
     * If the key is absent from the JSON, Gson does not touch the field, so it stays false; the
     * other primitives likewise stay at zero or false.
     */
    @SerializedName("rechargeInProgress")
    @Expose
    private boolean rechargeInProgress;

    @SerializedName("balance_details")
    @Expose
    private List<BalanceDetails> balanceDetails;

    @SerializedName("amountDue")
    @Expose
    private double amountDue;

    @SerializedName("kwik24CreditAvailable")
    @Expose
    private double kwik24CreditAvailable;

    /**
     * The parameter order differs from the field order: the list comes first, then the default
     * payment, the two amounts, and the two flags last.
     */
    public PaymentEntity(List<BalanceDetails> balanceDetails, String defaultPayment, double amountDue, double kwik24CreditAvailable, boolean walletEnable, boolean rechargeInProgress) {
        this.balanceDetails = balanceDetails;
        this.defaultPayment = defaultPayment;
        this.amountDue = amountDue;
        this.kwik24CreditAvailable = kwik24CreditAvailable;
        this.walletEnable = walletEnable;
        this.rechargeInProgress = rechargeInProgress;
    }

    public double getAmountDue() {
        return amountDue;
    }

    public List<BalanceDetails> getBalanceDetails() {
        return balanceDetails;
    }

    public String getDefaultPayment() {
        return defaultPayment;
    }

    public double getKwik24CreditAvailable() {
        return kwik24CreditAvailable;
    }

    /**
     * Returns true if either balanceDetails or defaultPayment is null; a non-null empty list
     * counts as not empty, and the amounts and flags play no part.
     */
    public boolean isEmpty() {
        return getBalanceDetails() == null || getDefaultPayment() == null;
    }

    public boolean isRechargeInProgress() {
        return rechargeInProgress;
    }

    public boolean isWalletEnable() {
        return walletEnable;
    }

    public void setAmountDue(double amountDue) {
        this.amountDue = amountDue;
    }

    public void setBalanceDetails(List<BalanceDetails> balanceDetails) {
        this.balanceDetails = balanceDetails;
    }

    public void setDefaultPayment(String defaultPayment) {
        this.defaultPayment = defaultPayment;
    }

    public void setKwik24CreditAvailable(double kwik24CreditAvailable) {
        this.kwik24CreditAvailable = kwik24CreditAvailable;
    }

    public void setRechargeInProgress(boolean rechargeInProgress) {
        this.rechargeInProgress = rechargeInProgress;
    }

    public void setWalletEnable(boolean walletEnable) {
        this.walletEnable = walletEnable;
    }

    @Keep
    public static class BalanceDetails {
        @SerializedName("authenticated")
        @Expose
        private boolean authenticated;

        @SerializedName("balance")
        @Expose
        private double balance;

        @SerializedName("ecr")
        @Expose
        private boolean ecr;

        @SerializedName("minBalanceAvailable")
        @Expose
        private boolean minBalanceAvailable;

        /**
         * The key is all lower case, unlike "minBalanceAvailable", so the two keys differ only by
         * case, and Gson ignores a key that does not match exactly.
         */
        @SerializedName("minbalance")
        @Expose
        private double minbalance;

        @SerializedName("registered")
        @Expose
        private boolean registered;

        @SerializedName("type")
        @Expose
        private String type;

        /**
         * The arguments come in a different order from the fields: the two amounts, the
         * availability flag, authenticated, type, then registered and ecr.
         */
        public BalanceDetails(double balance, double minbalance, boolean minBalanceAvailable, boolean authenticated, String type, boolean registered, boolean ecr) {
            this.balance = balance;
            this.minbalance = minbalance;
            this.minBalanceAvailable = minBalanceAvailable;
            this.authenticated = authenticated;
            this.type = type;
            this.registered = registered;
            this.ecr = ecr;
        }

        public double getBalance() {
            return balance;
        }

        public double getMinbalance() {
            return minbalance;
        }

        public String getType() {
            return type;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }

        public boolean isEcr() {
            return ecr;
        }

        public boolean isMinBalanceAvailable() {
            return minBalanceAvailable;
        }

        public boolean isRegistered() {
            return registered;
        }

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setEcr(boolean ecr) {
            this.ecr = ecr;
        }

        public void setMinBalanceAvailable(boolean minBalanceAvailable) {
            this.minBalanceAvailable = minBalanceAvailable;
        }

        public void setMinbalance(double minbalance) {
            this.minbalance = minbalance;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
