/*
 * Holds the price-details row: formatted subtotal, discount, paid and balance strings, plus one
 * transaction entry per order transaction, all built from an order record.
 */
package com.torsalix.bbinstant.ui.order.summary;

import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import java.util.LinkedList;
import java.util.List;

public class PriceDetailsItem implements SummaryItem {
    private String total;
    private String discount;
    private String paid;
    private String balance;
    /**
     * Kept in the order the order record lists them; the adapter shows one row for each.
     */
    private List<TransactionItem> transactions;

    public PriceDetailsItem(String total, String discount, String paid, String balance, List<TransactionItem> transactions) {
        this.total = total;
        this.discount = discount;
        this.paid = paid;
        this.transactions = transactions;
        this.balance = balance;
    }

    /**
     * Converts each transaction in source order, then formats the money fields. The shown total
     * adds the applied discount back onto the order amount, so an amount of 90 with a discount of
     * 10 yields a total of 100.
     */
    public static PriceDetailsItem fromHistory(OrderHistory orderHistory) {
        final List<TransactionItem> items = new LinkedList<>();
        for (OrderHistory.Transactions transaction: orderHistory.getTransactions()) {
            items.add(TransactionItem.fromTransaction(transaction));
        }
        return new PriceDetailsItem(
                FormatUtils.formatPrice(orderHistory.getAmount() + orderHistory.getDiscountApplied()),
                FormatUtils.formatPrice(orderHistory.getDiscountApplied()),
                FormatUtils.formatPrice(orderHistory.getPaidAsOfThisOrder()),
                FormatUtils.formatPrice(orderHistory.getBalanceAsOfThisOrder()),
                items
        );
    }

    public String getPaid() {
        return paid;
    }

    public String getBalance() {
        return balance;
    }

    public List<TransactionItem> getTransactions() {
        return transactions;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal() {
        return total;
    }
}
