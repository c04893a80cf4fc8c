/*
 * Runs Zeta account linking: requestOtp posts the mobile number and emits the EntityValue parsed
 * from the server's reply, then verifyOtp sends the code in the URL and emits whether the status
 * was 2xx. Because requestOtp's service type is the entity itself, a non-2xx reply arrives there
 * as an error, while verifyOtp sees one as false. Both methods defer the request until
 * subscription and tie it to the emitter's cancellable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.google.gson.JsonObject;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.entity.EntityValue;

import io.reactivex.Observable;

public class ZetaRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private ZetaService zetaService = ServiceFactory.getInstance().getClient().create(ZetaService.class);

    public Observable<EntityValue> requestOtp(String mobile) {
        return Observable.create(e -> {
            JsonObject body = buildOtpParams(mobile);
            e.setCancellable(zetaService.requestOtp("kwik24/v2/payment/zeta",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        if (!e.isDisposed()) {
                            if (!e.isDisposed())
                                e.onNext(response);
                        }else {
                            if (!e.isDisposed())
                                e.onNext(response);
                        }
                    },
                    throwable -> {
                        if (!e.isDisposed())
                            e.onError(throwable);
                    }
            )::dispose);
        });
    }

    public Observable<Boolean> verifyOtp(String otp) {
        return Observable.create(e -> {
            // The code is appended as given, e.g. "4321" gives
            // "kwik24/v2/payment/zeta/activate?otp=4321".
            e.setCancellable(zetaService.verifyOtp("kwik24/v2/payment/zeta/activate?otp=" + otp,
                    "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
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

    /**
     * The body always carries an "email" key holding an empty string next to "mobileNumber".
     */
    private JsonObject buildOtpParams(String mobile) {
        JsonObject body = new JsonObject();
        body.addProperty("mobileNumber", mobile);
        body.addProperty("email", "");
        return body;
    }
}
