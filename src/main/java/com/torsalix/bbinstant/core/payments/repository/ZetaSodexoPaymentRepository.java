package com.torsalix.bbinstant.core.payments.repository;

import c.b.b.m;

import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.common.network.ServiceFactory;

import e.b.o;
import e.b.r;

/**
 * Each request builds its Bearer header from ClientCredentials when it is made, not once in the
 * constructor. A token replaced after construction is therefore picked up by the next call.
 */
public class ZetaSodexoPaymentRepository {

    private ZetaSodexoService sodexoService;

    public ZetaSodexoPaymentRepository() {
        new PaymentRepository();
        sodexoService = ServiceFactory.getInstance().getClient().a(ZetaSodexoService.class);
    }

    /**
     * Sends the amount in the body under "amount". It emits the "redirectUserTo" string only when
     * the response reports success and that key exists. Every other outcome ends in a plain
     * Exception with no message, so callers cannot tell a missing key from a failed response.
     */
    public o<String> debit(double amount) {
        return o.a((r<String>) emitter -> {
            final m body = new m();
            body.a("amount", amount);

            emitter.a(sodexoService.getDebitPayload(
                    "vendapp/v2/payment/zetasodexo/debit",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body)
                    .a(response -> {
                        if (response.d()) {
                            // The body is parsed from a String, so a body that is not a JSON
                            // object fails inside this callback, not in the request.
                            m jsonObject = new c.b.b.o().a(response.a()).g();
                            if (jsonObject.c("redirectUserTo") && !emitter.a()) {
                                emitter.a(jsonObject.a("redirectUserTo")
                                        .i());
                            }
                        }
                        if (!emitter.a()) {
                            emitter.onError(new Exception());
                        }
                    }, throwable -> {
                        if (!emitter.a()) {
                            emitter.onError(throwable);
                        }
                    })::b);
        });
    }

    /**
     * The transaction id is appended to the query string as given, so callers must pass a value
     * that is already valid in a URL.
     */
    public o<Boolean> acknowledgeTransaction(String transactionId) {
        return o.a((r<Boolean>) emitter -> {
            emitter.a(sodexoService.ackTransaction(
                    "vendapp/v2/payment/zetasodexo/debit?transactionid=" + transactionId,
                    "Bearer " + ClientCredentials.getInstance().getToken())
                    .a(response -> {
                        if (response.d()) {
                            if (!emitter.a()) {
                                emitter.a(true);
                            }
                        }
                        if (!emitter.a()) {
                            emitter.onError(new Exception());
                        }
                    }, throwable -> {
                        if (!emitter.a()) {
                            emitter.onError(throwable);
                        }
                    })::b);
        });
    }

    /**
     * Unlike the other methods, the response is obtained inline in the subscribe body instead of
     * through success and failure callbacks. This means the work runs on whatever thread
     * subscribes.
     */
    public o<m> getRegistrationPayload(String mobile) {
        return o.a((r<m>) emitter -> {
            final m body = new m();
            // The mobile number is sent as given, with no format check here.
            body.a("mobileNumber", mobile);
            final m jsonObject;
            final j.m<String> response = (j.m) sodexoService.getPayloadForRegistration(
                    "vendapp/v2/payment/zetasodexo", "Bearer " + ClientCredentials
                    .getInstance().getToken(), body).b();

            if (response.d()) {
                jsonObject = new c.b.b.o().a(response.a()).g();
                if (!emitter.a()) {
                    emitter.a(jsonObject);
                }
            } else {
                if (!emitter.a()) {
                    emitter.onError(new Exception());
                }
            }
        });

    }

    /**
     * Unlike acknowledgeTransaction, the response callback never raises an error. The response's
     * result flag is emitted as the Boolean, so only the failure callback produces onError.
     */
    public o<Boolean> verifyOtp(String otp) {
        return o.a((r<Boolean>) emitter -> {
            emitter.a(sodexoService.verifyOtp(
                    "vendapp/v2/payment/zetasodexo/activate?otp=" +
                    otp, "Bearer " + ClientCredentials.getInstance().getToken())
                    .a(response -> {
                        if (!emitter.a()) {
                            emitter.a(response.d());
                        }
                    }, throwable -> {
                        if (!emitter.a()) {
                            emitter.onError(throwable);
                        }
                    })::b);
        });
    }
}
