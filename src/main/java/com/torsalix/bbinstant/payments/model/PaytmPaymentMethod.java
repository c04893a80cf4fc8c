/*
 * Paytm wallet that adds two server calls through its own PaytmRepository: fetchPayload requests a
 * payload for adding an integer amount, and verifyPayment passes a transaction's order id, token,
 * request type and amount back for acknowledgement.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.model.PaytmPayload;
import com.torsalix.bbinstant.core.payments.repository.PaytmRepository;

import io.reactivex.Observable;

public class PaytmPaymentMethod extends BaseWallet {

    private PaytmRepository repository;

    protected PaytmPaymentMethod(WalletState state) {
        super(state);
        repository = new PaytmRepository();
    }

    public Observable<PaytmPayload> fetchPayload(int amount) {
        return repository.addMoney(amount);
    }

    public Observable<Boolean> verifyPayment(
            String orderId,
            String txnToken,
            String reqType,
            String txnAmount) {
        return repository.acknowledgeTransaction(orderId, txnToken, reqType, txnAmount);
    }
}
