/*
 * Wallet that always reports itself unavailable, whatever its state says.
 */
package com.torsalix.bbinstant.payments.model;

public class UnavailablePaymentMethod extends BaseWallet {

    protected UnavailablePaymentMethod(WalletState state) {
        super(state);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
