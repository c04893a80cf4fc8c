/*
 * Checks LazyPay eligibility and runs its OTP activation: requestOtp posts the cached user's
 * client id, then verifyOtp sends the code as a query parameter. checkEligibility maps every
 * failure, whether a bad status, a missing "isEligible" field or a transport error, to a
 * BalanceSyncException tagged LAZYPAY, so callers can tell which payment type failed. It emits a
 * (LAZYPAY, flag) pair of the same shape SimplApprovalListener produces. All calls defer into
 * Observable.create and tie the network subscription to the emitter's cancellable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.wallet.error.BalanceSyncException;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.UserCache;

import io.reactivex.Observable;

public class LazyPayRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private LazyPayService lazyPayService = ServiceFactory.getInstance().getClient().create(LazyPayService.class);

    public Observable<Pair<PaymentType, Boolean>> checkEligibility() {
        return Observable.create(e -> {
            e.setCancellable(lazyPayService.isEligible("kwik24/v2/payment/eligibility",
                    "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
                        // A non-success status is reported as a BalanceSyncException.
                        if (response.isSuccessful()) {
                            JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                            // The field must be present and is read as a boolean, e.g.
                            // {"isEligible":true} emits (LAZYPAY, true).
                            if (json.has("isEligible")) {
                                if (!e.isDisposed())
                                    e.onNext(new Pair<>(PaymentType.LAZYPAY, json.get("isEligible").getAsBoolean()));
                            } else {
                                e.onError(new BalanceSyncException(PaymentType.LAZYPAY));
                            }
                        } else {
                            if (!e.isDisposed())
                                e.onError(new BalanceSyncException(PaymentType.LAZYPAY));
                        }
                    },
                    throwable -> e.onError(new BalanceSyncException(PaymentType.LAZYPAY))
            )::dispose);
        });
    }

    public Observable<Boolean> requestOtp(String clientId) {
        return Observable.create(e -> {
            // the client id is taken from the cached user, not from the argument
            JsonObject body = buildClientParams(UserCache.getInstance().getUser().getUser().getClientId());
            e.setCancellable(lazyPayService.requestOtp("kwik24/v2/payment/lazypay",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        // Success is decided by the body text, not the status: "SUCCESS" in any
                        // case emits true, and anything else, including a null body, emits false.
                        if ("SUCCESS".equalsIgnoreCase(response.body())) {
                            if (!e.isDisposed())
                                e.onNext(true);
                        } else {
                            if (!e.isDisposed())
                                e.onNext(false);
                        }
                        // Completes after the single flag, so one-shot subscribers finish.
                        if (!e.isDisposed()) e.onComplete();
                    },
                    throwable -> {
                        if (!e.isDisposed()) e.onError(throwable);
                    }
            )::dispose);
        });
    }

    public Observable<Boolean> verifyOtp(String otp) {
        return Observable.create(e -> {
            // The OTP is appended as given, e.g. "1234" gives
            // "kwik24/v2/payment/lazypay/activate?otp=1234".
            e.setCancellable(lazyPayService.verifyOtp("kwik24/v2/payment/lazypay/activate?otp=" + otp,
                    "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
                        if (!e.isDisposed()) e.onNext(response.isSuccessful());
                        if (!e.isDisposed()) e.onComplete();
                    },
                    throwable -> {
                        if (!e.isDisposed())
                            e.onError(throwable);
                    }
            )::dispose);
        });
    }

    /**
     * The server-side key is "clientID" with that capitalisation, e.g. {"clientID":"C1"}.
     */
    private JsonObject buildClientParams(String clientId) {
        JsonObject body = new JsonObject();
        body.addProperty("clientID", clientId);
        return body;
    }
}
