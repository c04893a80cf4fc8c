/*
 * Exposes four calls on the payment service as RxJava Observables: a debit that yields a redirect
 * address, an acknowledgement of a transaction, a registration payload for a mobile number, and an
 * OTP check. Each call reads the bearer token from ClientCredentials when it is subscribed, not
 * when the Observable is built, so a token changed in between is used. Three methods subscribe to
 * the service call and hand its disposal to the outer emitter, while getRegistrationPayload blocks
 * on the first response instead. None of the four signals onComplete, so a subscriber sees one
 * value or one error.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.common.network.ServiceFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import retrofit2.Response;

public class ZetaSodexoPaymentRepository {

    /**
     * Built once per repository from the shared ServiceFactory client and used by every call
     * below.
     */
    private ZetaSodexoService sodexoService;

    public ZetaSodexoPaymentRepository() {
        new PaymentRepository();
        sodexoService = ServiceFactory.getInstance().getClient().create(ZetaSodexoService.class);
    }

    public Observable<String> debit(double amount) {
        return Observable.create(emitter -> {
            final JsonObject body = new JsonObject();
            body.addProperty("amount", amount);

            // Disposing the returned Observable runs the inner subscription's dispose, so a
            // request still in flight is dropped along with the outer stream.
            emitter.setCancellable(sodexoService.getDebitPayload(
                    "vendapp/v2/payment/zetasodexo/debit",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body)
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // The body is read as a JSON object; if it is not one, the exception
                            // thrown here goes to the throwable branch below and is passed on as
                            // the error.
                            JsonObject jsonObject = new JsonParser().parse(response.body()).getAsJsonObject();
                            if (jsonObject.has("redirectUserTo") && !emitter.isDisposed()) {
                                emitter.onNext(jsonObject.get("redirectUserTo")
                                        .getAsString());
                                // Returning here skips the generic error below, which would
                                // otherwise follow the emitted value.
                                return;
                            }
                        }
                        // Reached for a non-2xx status or for a body without redirectUserTo; both
                        // give a bare Exception with no message, so callers cannot tell them
                        // apart.
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception());
                        }
                    }, throwable -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);
        });
    }

    public Observable<Boolean> acknowledgeTransaction(String transactionId) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitter.setCancellable(sodexoService.ackTransaction(
                    "vendapp/v2/payment/zetasodexo/debit?transactionid=" + transactionId,
                    "Bearer " + ClientCredentials.getInstance().getToken())
                    .subscribe(response -> {
                        // Any 2xx status yields true, and other statuses become an error rather
                        // than false, which differs from verifyOtp.
                        if (response.isSuccessful()) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(true);
                            }
                            return;
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception());
                        }
                    }, throwable -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);
        });
    }

    public Observable<JsonObject> getRegistrationPayload(String mobile) {
        return Observable.create(emitter -> {
            final JsonObject body = new JsonObject();
            body.addProperty("mobileNumber", mobile);
            final JsonObject jsonObject;
            // blockingFirst waits on the subscribing thread, and no cancellable is set, so
            // disposing does not stop this request; a failure thrown here is turned into onError
            // by Observable.create.
            final Response<String> response = sodexoService.getPayloadForRegistration(
                    "vendapp/v2/payment/zetasodexo", "Bearer " + ClientCredentials
                    .getInstance().getToken(), body).blockingFirst();

            if (response.isSuccessful()) {
                jsonObject = new JsonParser().parse(response.body()).getAsJsonObject();
                if (!emitter.isDisposed()) {
                    emitter.onNext(jsonObject);
                }
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception());
                }
            }
        });

    }

    public Observable<Boolean> verifyOtp(String otp) {
        return Observable.create(emitter -> {
            emitter.setCancellable(sodexoService.verifyOtp(
                    "vendapp/v2/payment/zetasodexo/activate?otp=" +
                    otp, "Bearer " + ClientCredentials.getInstance().getToken())
                    .subscribe(response -> {
                        if (!emitter.isDisposed()) {
                            // A rejected OTP arrives as false because only the status is checked,
                            // so onError is left for transport failures.
                            emitter.onNext(response.isSuccessful());
                        }
                    }, throwable -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);
        });
    }
}
