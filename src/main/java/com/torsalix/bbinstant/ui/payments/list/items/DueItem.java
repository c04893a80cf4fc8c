package com.torsalix.bbinstant.ui.payments.list.items;

/**
 * Row showing the amount still due.
 */
public class DueItem implements PaymentListItem {
    private double amount;

    public DueItem(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }
}
