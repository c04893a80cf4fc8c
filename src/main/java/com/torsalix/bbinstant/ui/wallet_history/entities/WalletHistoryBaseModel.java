/*
 * Plain bean for one wallet transaction: amounts and closing balance as whole ints, and reference,
 * tag, type, date and time as strings, each with a getter and setter and a public no-argument
 * constructor. @Keep stops code shrinking from removing or renaming the class and its members,
 * which matters when it is filled by name, for example through reflection. Implementing
 * WalletHistoryItem lets its subclasses share one list.
 */
package com.torsalix.bbinstant.ui.wallet_history.entities;

import androidx.annotation.Keep;

@Keep
public class WalletHistoryBaseModel implements WalletHistoryItem {
    private int closingBalance;
    private String reference;
    private String tag;
    /**
     * Unset ints read as 0 and unset strings as null, so an amount that was never set looks the
     * same as a real zero.
     */
    private int transactionAmt;
    private String transactionDate;
    private String transactionTime;
    private String type;

    public WalletHistoryBaseModel() {
    }

    public int getClosingBalance() {
        return closingBalance;
    }

    public String getReference() {
        return reference;
    }

    public String getTag() {
        return tag;
    }

    public int getTransactionAmt() {
        return transactionAmt;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getType() {
        return type;
    }

    public void setClosingBalance(int closingBalance) {
        this.closingBalance = closingBalance;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTransactionAmt(int transactionAmt) {
        this.transactionAmt = transactionAmt;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}
