/*
 * Links a Paytm account and moves money through it. Linking takes two steps: requestOtp posts the
 * phone number and emits the "location" header from the reply, and that location must then be
 * passed as the path to verifyOtp together with the code, which emits the returned clientId.
 * addMoney posts an amount and returns the parsed PaytmPayload. acknowledgeTransaction then
 * reports the result for the order id and emits whether the server's status read "success". The
 * wrapped calls defer the request until subscription and tie it to the emitter's cancellable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.model.PaytmPayload;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class PaytmRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();
    private PaytmService paytmService = ServiceFactory.getInstance().getClient().create(PaytmService.class);

    public Observable<PaytmPayload> addMoney(int amount) {
        // The body and token are fixed when addMoney is called, not on subscription; e.g. 250 is
        // sent as {"amount":"250"}.
        JsonObject body = new JsonObject();
        body.addProperty("amount", Integer.toString(amount));
        return paytmService.addMoney("kwik24/v2/payment/paytm/add",
                "Bearer " + ClientCredentials.getInstance().getToken(), body);
    }


    public Observable<String> requestOtp(String mobile) {
        return Observable.create(e -> {
            JsonObject body = buildRegistrationBody(mobile);
            e.setCancellable(paytmService.requestOtp("auth/v2/payment/register/",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        // Success needs both a 2xx status and a non-empty "location" header; if
                        // either is missing, control falls through to a message-less Exception
                        // below.
                        if (response.isSuccessful()) {
                            // OkHttp header lookup ignores case, so a "Location" header also
                            // matches.
                            String location = response.headers().get("location");
                            if (!e.isDisposed() && !TextUtils.isEmpty(location)) {
                                e.onNext(location);
                                // The return keeps a successful emission from falling into the
                                // error below.
                                return;
                            }
                        }
                        if (!e.isDisposed())
                            e.onError(new Exception());
                    },
                    throwable -> {
                        if (!e.isDisposed()) e.onError(throwable);
                    }
            )::dispose);
        });
    }

    public Observable<String> verifyOtp(String path, String otp) {
        return Observable.create(e -> {
            // path is the location emitted by requestOtp, so the full URL is that value plus
            // "?otp=" and the code.
            e.setCancellable(paytmService.verifyOtp(path + "?otp=" + otp, "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
                        // Malformed JSON or a non-string clientId throws inside this block, and
                        // the catch forwards that exception unchanged through onError.
                        try {
                            if (response != null && !TextUtils.isEmpty(response.body())) {
                                JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                                // A missing or empty "clientId" falls through to a plain
                                // Exception, so every shape of bad reply ends in a single error.
                                if (json != null && json.has("clientId")) {
                                    String clientId = json.get("clientId").getAsString();
                                    if (!TextUtils.isEmpty(clientId)) {
                                        if (!e.isDisposed()) {
                                            e.onNext(clientId);
                                            return;
                                        }
                                    }
                                }
                            }

                            if (!e.isDisposed()) {
                                e.onError(new Exception());
                            }
                        } catch (Exception ex) {
                            if (!e.isDisposed()) {
                                e.onError(ex);
                            }
                        }
                    },
                    throwable -> {
                        if (!e.isDisposed()) e.onError(throwable);
                    }
            )::dispose);
        });
    }

    /**
     * The number is nested under "user", e.g. "987" gives {"user":{"phoneNo":"987"}}.
     */
    private JsonObject buildRegistrationBody(String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("phoneNo", mobile);

        JsonObject body = new JsonObject();
        body.add("user", user);
        return body;
    }

    public Observable<Boolean> acknowledgeTransaction(String amount, String orderId, String txnID, String txnStatus) {
        // The body is built when the method is called, not on subscription; the order id goes into
        // the URL path and never into the body.
        JsonObject mObj = new JsonObject();
        mObj.addProperty("amount", amount);
        mObj.addProperty("status", txnStatus);
        mObj.addProperty("txn_id", txnID);
        // The cast fixes the lambda's type so that Observable.create infers Boolean.
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            e.setCancellable(paytmService.acknowledgeTransaction("kwik24/v2/payment/paytm/add/" + orderId,
                    "Bearer " + ClientCredentials.getInstance().getToken(), mObj).subscribe(
                    response -> {
                        try {
                            JsonParser parser = new JsonParser();
                            // ResponseBody.string() consumes the raw body, which OkHttp allows to
                            // be read only once.
                            JsonObject resObj = parser.parse(response.string()).getAsJsonObject();
                            // A reply without "status" makes get return null and the call throw,
                            // which the catch reports through onError; any other status text emits
                            // false.
                            if ("success".equalsIgnoreCase(resObj.get("status").getAsString())) {
                                if (!e.isDisposed())
                                    e.onNext(true);
                            } else {
                                if (!e.isDisposed())
                                    e.onNext(false);
                            }
                        } catch (Exception ex) {
                            if (!e.isDisposed())
                                e.onError(ex);
                        }
                    },
                    throwable -> {
                        if (!e.isDisposed())
                            e.onError(throwable);
                    }
            )::dispose);
        });
    }
}
