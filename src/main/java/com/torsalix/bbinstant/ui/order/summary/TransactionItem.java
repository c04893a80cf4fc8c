/*
 * Holds the display strings for one transaction row. They are built from an order transaction by
 * formatting its number, relative date, paid amount and a payment breakdown.
 */
package com.torsalix.bbinstant.ui.order.summary;

import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.util.DateUtils;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

public class TransactionItem implements SummaryItem {
    private String transactionNo;
    private String date;
    private String amountPaid;
    private String paymentDetails;

    public TransactionItem(String transactionNo, String date, String amountPaid,
                           String paymentDetails) {
        this.transactionNo = transactionNo;
        this.date = date;
        this.amountPaid = amountPaid;
        this.paymentDetails = paymentDetails;
    }

    public static TransactionItem fromTransaction(OrderHistory.Transactions transaction) {
        final String paymentDetails;

        // When nothing was paid through another mode, only the wallet part is listed. Otherwise
        // the mode's display name and amount come first, then a bar, then the wallet part: mode
        // amount 50 and wallet 20 give the name with the formatted 50, a bar, and the wallet with
        // the formatted 20.
        if (transaction.getAmountPaidFromotherMode() == 0) {
            paymentDetails = "Wallet \u20B9".concat(FormatUtils.formatPrice(transaction.getAmountPaidFromWallet()));
        } else {
            // The transaction's payment-mode key is looked up as a payment type, and that type's
            // display name labels the first part.
            paymentDetails = PaymentType.fromKey(
                    transaction.getPaymentMode()).getDisplayName() + "  \u20B9"
                    + FormatUtils.formatPrice(transaction.getAmountPaidFromotherMode())
                    + "  |  "
                    + "Wallet \u20B9".concat(FormatUtils.formatPrice(transaction.getAmountPaidFromWallet()));
        }
        // The transaction number gets a fixed label in front, and the date is shown in relative
        // form through the date utility.
        return new TransactionItem(
                "Transaction No. ".concat(transaction.getDueOrderId()),
                DateUtils.formatRelativeDate(transaction.getDate()),
                FormatUtils.formatPrice(transaction.getPaidAmount()),
                paymentDetails
        );
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getPaymentDetails() {
        return paymentDetails;
    }
}
