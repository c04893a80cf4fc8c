/*
 * Gson-mapped model of a payment-options response: a default payment name, a wallet flag, two
 * amounts and a list of per-type entries, each holding a type string and two flags. The JSON keys
 * come from the @SerializedName values rather than the field names, so renaming a field leaves the
 * wire format intact, while changing an annotation value changes which key is read or written. The
 * objects are plain mutable state with no validation, and isEmpty is the only derived value.
 */
package com.torsalix.bbinstant.core.payments.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AvailableTypes {

    @SerializedName("defaultpayment")
    @Expose
    private String defaultPayment;

    @SerializedName("walletEnable")
    @Expose
    private boolean walletEnable;

    @SerializedName("balance_details")
    @Expose
    private List<Type> balanceDetails;

    @SerializedName("amountDue")
    @Expose
    private double amountDue;

    @SerializedName("kwik24CreditAvailable")
    @Expose
    private double kwik24CreditAvailable;

    /**
     * The parameter order differs from the field order: callers pass the list first and the wallet
     * flag last.
     */
    public AvailableTypes(List<Type> balanceDetails, String defaultPayment, double amountDue, double kwik24CreditAvailable, boolean walletEnable) {
        this.balanceDetails = balanceDetails;
        this.defaultPayment = defaultPayment;
        this.amountDue = amountDue;
        this.kwik24CreditAvailable = kwik24CreditAvailable;
        this.walletEnable = walletEnable;
    }

    public double getAmountDue() {
        return amountDue;
    }

    public List<Type> getBalanceDetails() {
        return balanceDetails;
    }

    public String getDefaultPayment() {
        return defaultPayment;
    }

    public double getKwik24CreditAvailable() {
        return kwik24CreditAvailable;
    }

    /**
     * True when either the list or the default payment is null; an empty list with a non-null
     * default returns false, so callers that need at least one entry must also check the size.
     */
    public boolean isEmpty() {
        return getBalanceDetails() == null || getDefaultPayment() == null;
    }

    public boolean isWalletEnable() {
        return walletEnable;
    }

    public void setAmountDue(double amountDue) {
        this.amountDue = amountDue;
    }

    public void setBalanceDetails(List<Type> balanceDetails) {
        this.balanceDetails = balanceDetails;
    }

    public void setDefaultPayment(String defaultPayment) {
        this.defaultPayment = defaultPayment;
    }

    public void setKwik24CreditAvailable(double kwik24CreditAvailable) {
        this.kwik24CreditAvailable = kwik24CreditAvailable;
    }

    public void setWalletEnable(boolean walletEnable) {
        this.walletEnable = walletEnable;
    }

    @Keep
    public static class Type {
        @SerializedName("type")
        @Expose
        private String type;

        @SerializedName("ecr")
        @Expose
        private boolean ecr;

        @SerializedName("registered")
        @Expose
        private boolean registered;

        public Type(String type, boolean registered, boolean ecr) {
            this.type = type;
            this.registered = registered;
            this.ecr = ecr;
        }

        public String getType() {
            return type;
        }

        public boolean isEcr() {
            return ecr;
        }

        public boolean isRegistered() {
            return registered;
        }

        public void setEcr(boolean ecr) {
            this.ecr = ecr;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


}
