package com.torsalix.bbinstant.core.payments.repository;

import android.util.Pair;

import c.b.b.m;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.wallet.error.BalanceSyncException;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.UserCache;

import e.b.o;
import e.b.r;

public class LazyPayRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private LazyPayService lazyPayService = ServiceFactory.getInstance().getClient().a(LazyPayService.class);

    /**
     * Emits a (LAZYPAY, flag) pair, or a BalanceSyncException when the body lacks isEligible or
     * the call fails.
     */
    public o<Pair<PaymentType, Boolean>> checkEligibility() {
        return o.a((r<Pair<PaymentType, Boolean>>) e -> {
            e.a(lazyPayService.isEligible("kwik24/v2/payment/eligibility",
                    "Bearer " + ClientCredentials.getInstance().getToken()).a(
                    response -> {
                        // A non-success status emits nothing and never completes, so subscribers
                        // must not wait on this stream without a timeout.
                        if (response.d()) {
                            c.b.b.o parser = new c.b.b.o();
                            m mObj = parser.a(response.a()).g();
                            if (mObj.c("isEligible")) {
                                if (!e.a())
                                    e.a(new Pair<>(PaymentType.LAZYPAY, mObj.a("isEligible").a()));
                            } else {
                                // Unlike the other branches, this error is sent without a disposed
                                // check.
                                e.onError(new BalanceSyncException(PaymentType.LAZYPAY));
                            }
                        }
                    },
                    throwable -> e.onError(new BalanceSyncException(PaymentType.LAZYPAY))
            )::b);
        });
    }

    public o<Boolean> requestOtp(String clientId) {
        return o.a((r<Boolean>) e -> {
            // the client id is taken from the cached user, not from the argument
            m body = buildClientParams(UserCache.getInstance().getUser().getUser().getClientId());
            e.a(lazyPayService.requestOtp("kwik24/v2/payment/lazypay",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        // Only a body of "SUCCESS", in any letter case, counts as success; any
                        // other body emits false.
                        if ("SUCCESS".equalsIgnoreCase(response.a())) {
                            if (!e.a())
                                e.a(true);
                        } else {
                            if (!e.a())
                                e.a(false);
                        }
                    },
                    throwable -> {
                        if (!e.a()) e.onError(throwable);
                    }
            )::b);
        });
    }

    public o<Boolean> verifyOtp(String otp) {
        return o.a((r<Boolean>) e -> {
            e.a(lazyPayService.verifyOtp("kwik24/v2/payment/lazypay/activate?otp=" + otp,
                    "Bearer " + ClientCredentials.getInstance().getToken()).a(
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

    private m buildClientParams(String clientId) {
        m body = new m();
        body.a("clientID", clientId);
        return body;
    }
}
