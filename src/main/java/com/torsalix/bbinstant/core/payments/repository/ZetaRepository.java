package com.torsalix.bbinstant.core.payments.repository;

import c.b.b.m;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.entity.EntityValue;

import e.b.o;
import e.b.r;

public class ZetaRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private ZetaService zetaService = ServiceFactory.getInstance().getClient().a(ZetaService.class);

    public o<EntityValue> requestOtp(String mobile) {
        return o.a((r<EntityValue>) e -> {
            m body = buildOtpParams(mobile);
            e.a(zetaService.requestOtp("kwik24/v2/payment/zeta",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        // Both branches emit the response unchanged, so the outer check has no
                        // effect.
                        if (!e.a()) {
                            if (!e.a())
                                e.a(response);
                        }else {
                            if (!e.a())
                                e.a(response);
                        }
                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }

    public o<Boolean> verifyOtp(String otp) {
        return o.a((r<Boolean>) e -> {
            e.a(zetaService.verifyOtp("kwik24/v2/payment/zeta/activate?otp=" + otp,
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

    private m buildOtpParams(String mobile) {
        m body = new m();
        body.a("mobileNumber", mobile);
        // Email is always sent as an empty string.
        body.a("email", "");
        return body;
    }
}
