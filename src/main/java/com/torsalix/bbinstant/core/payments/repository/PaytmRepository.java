package com.torsalix.bbinstant.core.payments.repository;

import android.text.TextUtils;

import c.b.b.m;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.model.PaytmPayload;

import e.b.o;
import e.b.r;

public class PaytmRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private PaytmService paytmService = ServiceFactory.getInstance().getClient().a(PaytmService.class);

    /**
     * Returns the service stream directly, so disposing it cancels the call with no extra mapping.
     */
    public o<PaytmPayload> addMoney(int amount) {
        m body = new m();
        body.a("amount", Integer.toString(amount));
        return paytmService.addMoney("kwik24/v2/payment/paytm/add",
                "Bearer " + ClientCredentials.getInstance().getToken(), body);
    }


    /**
     * Emits the location header of a successful response; that value is the path later passed to
     * verifyOtp.
     */
    public o<String> requestOtp(String mobile) {
        return o.a((r<String>) e -> {
            m body = buildRegistrationBody(mobile);
            e.a(paytmService.requestOtp("auth/v2/payment/register/",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        if (response.d()) {
                            String location = response.c().a("location");
                            // When the subscriber is already disposed, control falls through to
                            // the error branch, but that branch is also guarded.
                            if (!e.a() && !TextUtils.isEmpty(location)) {
                                e.a(location);
                                return;
                            }
                        }
                        if (!e.a())
                            e.onError(new Exception());
                    },
                    throwable -> {
                        if (!e.a()) e.onError(throwable);
                    }
            )::b);
        });
    }

    /**
     * The path comes from requestOtp; the otp is appended as a query parameter.
     */
    public o<String> verifyOtp(String path, String otp) {
        return o.a((r<String>) e -> {
            e.a(paytmService.verifyOtp(path + "?otp=" + otp, "Bearer " + ClientCredentials.getInstance().getToken()).a(
                    response -> {
                        try {
                            // Any missing body, missing clientId or empty clientId ends in a
                            // generic Exception, and parse failures are caught and passed on.
                            if (response != null && !TextUtils.isEmpty(response.a())) {
                                c.b.b.o parser = new c.b.b.o();
                                m mObj = parser.a(response.a()).g();
                                if (mObj != null && mObj.c("clientId")) {
                                    String clientId = mObj.a("clientId").i();
                                    if (!TextUtils.isEmpty(clientId)) {
                                        if (!e.a()) {
                                            e.a(clientId);
                                            return;
                                        }
                                    }
                                }
                            }

                            if (!e.a()) {
                                e.onError(new Exception());
                            }
                        } catch (Exception ex) {
                            if (!e.a()) {
                                e.onError(ex);
                            }
                        }
                    },
                    throwable -> {
                        if (!e.a()) e.onError(throwable);
                    }
            )::b);
        });
    }

    /**
     * Produces the nested form {"user":{"phoneNo":mobile}}.
     */
    private m buildRegistrationBody(String mobile) {
        m user = new m();
        user.a("phoneNo", mobile);

        m Tobj = new m();
        Tobj.a("user", user);
        return Tobj;
    }

    public o<Boolean> acknowledgeTransaction(String amount, String orderId, String txnID, String txnStatus) {
        // The body is built once, outside the subscribe lambda, so each new subscription resends
        // the same object.
        m mObj = new m();
        mObj.a("amount", amount);
        mObj.a("status", txnStatus);
        mObj.a("txn_id", txnID);
        return o.a((r<Boolean>) e -> {
            e.a(paytmService.acknowledgeTransaction("kwik24/v2/payment/paytm/add/" + orderId,
                    "Bearer " + ClientCredentials.getInstance().getToken(), mObj).a(
                    response -> {
                        try {
                            c.b.b.o parser = new c.b.b.o();
                            // The body is read from the error body, so this expects the
                            // acknowledgement result to arrive there; a null body or a missing
                            // status goes to the catch.
                            m resObj = parser.a(response.e()).g();
                            // Only a status of "success", in any letter case, yields true.
                            if ("success".equalsIgnoreCase(resObj.a("status").i())) {
                                if (!e.a())
                                    e.a(true);
                            } else {
                                if (!e.a())
                                    e.a(false);
                            }
                        } catch (Exception ex) {
                            if (!e.a())
                                e.onError(ex);
                        }
                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }
}
