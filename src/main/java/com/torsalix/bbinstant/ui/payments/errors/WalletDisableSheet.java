/*
 * Error sheet for a disabled credit wallet that only swaps the texts. It always names
 * KWIK24CREDIT's display name, whichever type is selected, and the description extends that title.
 */
package com.torsalix.bbinstant.ui.payments.errors;

import com.torsalix.bbinstant.payments.model.PaymentType;

public class WalletDisableSheet extends ErrorBottomSheet {
    @Override
    protected String getErrorDescription() {
        return getErrorTitle() + ". Please enable it to continue purchase";
    }

    @Override
    protected String getErrorTitle() {
        return "Your payment method " + PaymentType.KWIK24CREDIT.getDisplayName() + " is disabled";
    }
}
