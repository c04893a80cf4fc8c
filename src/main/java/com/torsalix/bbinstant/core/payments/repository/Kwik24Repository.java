package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.model.PaymentPayload;

import e.b.o;
import e.b.r;

import j.m;

public class Kwik24Repository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private Kwik24Service kwik24Service = ServiceFactory.getInstance().getClient().a(Kwik24Service.class);

    public o<m<String>> getWalletHistory() {
        return kwik24Service.getWalletHistory("kwik24/v2/payment/wallethistory?includeFailed=true",
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

    /**
     * Emits an error when the response body cannot be turned into a PaymentPayload, for example an
     * empty or unexpected body.
     */
    public o<PaymentPayload> addMoney(int amount) {
        return o.a((r<PaymentPayload>) e -> {
            c.b.b.m body = new c.b.b.m();
            // The amount goes out as a decimal string, so 250 is sent as "250".
            body.a("amount", Integer.toString(amount));
            e.a(kwik24Service.addMoney("kwik24/v2/payment/kwik24credit/add",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        PaymentPayload paymentPayload = PaymentPayload.from(response.a());
                        if (paymentPayload != null) {
                            if (!e.a()) e.a(paymentPayload);
                        } else {
                            if (!e.a()) e.onError(new Exception());
                        }

                    },
                    throwable -> {
                        if (!e.a()) e.onError(throwable);
                    }
            )::b);
        });
    }

    public o<Boolean> updateTransactionStatus(String orderId, String txnStatus) {
        return o.a((r<Boolean>) e -> {
            // A null orderId becomes an empty string, so the request then goes to the bare add
            // path with an empty order_id.
            String amtTranxId = orderId != null ? orderId : "";
            c.b.b.m body = new c.b.b.m();
            body.a("order_id", amtTranxId);
            body.a("status", txnStatus);
            // Only the url copy is trimmed; the body still holds the untrimmed id.
            String url = "kwik24/v2/payment/kwik24credit/add/" + amtTranxId.trim();
            e.a(kwik24Service.sendAmtTranxStatus(url, "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        if (!e.a()) e.a(response.d());
                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }

    public o<Boolean> enableWallet(boolean enable) {
        return o.a((r<Boolean>) e -> {
            // Builds for example "kwik24/v2/payment/<key>?enable=false" from the boolean's string
            // form.
            String url = "kwik24/v2/payment/" + PaymentType.KWIK24CREDIT.getKey() + "?enable=" + enable;
            e.a(kwik24Service.enableWallet(url, "Bearer " + ClientCredentials.getInstance().getToken()).a(
                    response -> {
                        if (!e.a())
                            e.a(response.d());
                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }
}
