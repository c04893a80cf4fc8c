/*
 * Error naming the payment type whose balance could not be synced; getMessage builds its text from
 * the display name, so a null type makes it throw.
 */
package com.torsalix.bbinstant.wallet.error;

import com.torsalix.bbinstant.payments.model.PaymentType;

public class BalanceSyncException extends WalletException {
    private final PaymentType paymentType;

    public BalanceSyncException(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    @Override
    public String getMessage() {
        return "Unable to Sync balance of " + paymentType.getDisplayName();
    }
}
