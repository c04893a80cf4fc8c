/*
 * Pays through an on-screen checkout: after the base wallet's pay succeeds, the caller's callback
 * is parked in a field and CheckoutDialogActivity is started with the amount. The shared
 * PaymentStateManager reports the outcome to resultListener, which maps true to onSuccess and
 * false to CancelledException, then drops both the callback and the manager instance.
 */
package com.torsalix.bbinstant.payments.model;

import android.content.Intent;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.wallet.error.PaymentException;
import com.torsalix.bbinstant.core.payments.activity.CheckoutDialogActivity;
import com.torsalix.bbinstant.core.payments.model.PaymentStateManager;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;

public class CheckoutPaymentMethod extends BaseWallet {

    /**
     * Only one pending payment is tracked; a second pay that succeeds before a result arrives
     * replaces the first callback.
     */
    private ResultCallback<Boolean> callback;

    protected CheckoutPaymentMethod(WalletState state) {
        super(state);
    }

    private PaymentStateManager.StateListener resultListener = isCompleted -> {
        if (callback != null) {
            if (isCompleted) {
                callback.onSuccess(isCompleted);
            } else {
                callback.onError(new PaymentException.CancelledException());
            }
        }
        callback = null;
        PaymentStateManager.clearInstance();
    };

    private void startCheckout(double amount) {
        PaymentStateManager.getInstance().setListener(resultListener);
        Intent intent = new Intent(App.getInstance().getAppContext(), CheckoutDialogActivity.class);
        intent.putExtra("amount", amount);
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().getAppContext().startActivity(intent);
    }

    @Override
    public void pay(double amount, ResultCallback<Boolean> paymentCallback) {
        super.pay(amount, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback = paymentCallback;
                startCheckout(amount);
            }

            @Override
            public void onError(Throwable error) {
                paymentCallback.onError(error);
            }
        });
    }

}
