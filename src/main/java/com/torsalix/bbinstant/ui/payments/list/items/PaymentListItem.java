package com.torsalix.bbinstant.ui.payments.list.items;

import com.torsalix.bbinstant.payments.model.PaymentType;

/**
 * Marker type for rows in the payment list.
 */
public interface PaymentListItem {

    /**
     * A row that stands for one payment type. Rows with the same id are the same type, so a loaded
     * row can replace the placeholder drawn before it.
     */
    interface PaymentUpdate extends PaymentListItem {
        int getId();

        PaymentType getPaymentType();
    }
}
