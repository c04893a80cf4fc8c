/*
 * Drives the wallet top-up flow against Kwik24Service: addMoney posts an amount and emits the
 * parsed PaymentPayload, updateTransactionStatus then reports the outcome for that order id, and
 * enableWallet toggles the wallet payment type. getWalletHistory hands back the raw service
 * Observable, so its token is read when the method is called. The other methods read the token on
 * subscription inside Observable.create. Each wrapped call links its network subscription to the
 * emitter's cancellable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.model.PaymentPayload;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Response;

public class Kwik24Repository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private Kwik24Service kwik24Service = ServiceFactory.getInstance().getClient().create(Kwik24Service.class);

    public Observable<Response<String>> getWalletHistory() {
        return kwik24Service.getWalletHistory("kwik24/v2/payment/wallethistory?includeFailed=true",
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<PaymentPayload> addMoney(int amount) {
        return Observable.create(e -> {
            JsonObject body = new JsonObject();
            // The amount travels as a string, e.g. 500 becomes {"amount":"500"}.
            body.addProperty("amount", Integer.toString(amount));
            e.setCancellable(kwik24Service.addMoney("kwik24/v2/payment/kwik24credit/add",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        // A null result from PaymentPayload.from is turned into a plain Exception,
                        // so subscribers see an error without a message rather than a null item.
                        PaymentPayload paymentPayload = PaymentPayload.from(response.body());
                        if (paymentPayload != null) {
                            if (!e.isDisposed()) e.onNext(paymentPayload);
                        } else {
                            if (!e.isDisposed()) e.onError(new Exception());
                        }

                    },
                    throwable -> {
                        if (!e.isDisposed()) e.onError(throwable);
                    }
            )::dispose);
        });
    }

    public Observable<Boolean> updateTransactionStatus(String orderId, String txnStatus) {
        return Observable.create(e -> {
            // A null order id becomes "", which gives the URL
            // "kwik24/v2/payment/kwik24credit/add/" and an empty "order_id" in the body.
            String id = orderId != null ? orderId : "";
            JsonObject body = new JsonObject();
            body.addProperty("order_id", id);
            body.addProperty("status", txnStatus);
            // Only the URL copy is trimmed: an order id " 42 " yields the path ".../add/42" while
            // the body still carries " 42 ".
            String url = "kwik24/v2/payment/kwik24credit/add/" + id.trim();
            e.setCancellable(kwik24Service.sendAmtTranxStatus(url, "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        if (!e.isDisposed()) e.onNext(response.isSuccessful());
                    },
                    throwable -> {
                        if (!e.isDisposed())
                            e.onError(throwable);
                    }
            )::dispose);
        });
    }

    public Observable<Boolean> enableWallet(boolean enable) {
        return Observable.create(e -> {
            // The query flag is the boolean's text, e.g. true gives "kwik24/v2/payment/" + the
            // KWIK24CREDIT key + "?enable=true".
            String url = "kwik24/v2/payment/" + PaymentType.KWIK24CREDIT.getKey() + "?enable=" + enable;
            e.setCancellable(kwik24Service.enableWallet(url, "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
                        // The HTTP status is reduced to a flag; only a transport failure reaches
                        // onError.
                        if (!e.isDisposed())
                            e.onNext(response.isSuccessful());
                    },
                    throwable -> {
                        if (!e.isDisposed())
                            e.onError(throwable);
                    }
            )::dispose);
        });
    }
}
