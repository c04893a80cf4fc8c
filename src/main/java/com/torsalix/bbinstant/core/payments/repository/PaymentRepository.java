/*
 * Common payment-type operations: listing available types, choosing the default, unlinking a type
 * and syncing balances by type or by lid. The list and balance calls return the service Observable
 * directly, so the token and fingerprint are read when the method is called and HTTP failures
 * surface as errors from the adapter. Set-default and unlink wrap Response<String> in
 * Observable.create, read the token on subscription and turn the status into a boolean.
 * EmployerRepository extends this class, and the other repositories hold an instance of it.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.core.payments.entity.AvailableTypes;
import com.torsalix.bbinstant.core.payments.entity.PaymentEntity;

import io.reactivex.Observable;

public class PaymentRepository {

    /**
     * Created during field initialisation, so every instance, subclass or holder builds its own
     * service proxy.
     */
    private PaymentService paymentService = ServiceFactory.getInstance().getClient().create(PaymentService.class);

    public Observable<AvailableTypes> getAvailableTypes() {
        return paymentService.availableTypes("kwik24/v2/payment?showNewPayment=true",
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<Boolean> setDefaultPayment(PaymentType type) {
        return Observable.create(e -> {
            // The path uses the type's key, e.g. a key "k" gives "kwik24/v2/payment/k/default".
            String url = "kwik24/v2/payment/" + type.getKey() + "/default";
            e.setCancellable(paymentService.setDefaultPayment(url, "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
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

    public Observable<AvailableTypes> getAvailableTypesByLid(String lid) {
        // lid is appended as given, e.g. "L7" gives
        // "kwik24/v2/payment?showNewPayment=true&lid=L7".
        String url = "kwik24/v2/payment?showNewPayment=true&lid=" + lid;
        return paymentService.availableTypes(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<PaymentEntity> syncBalanceByType(PaymentType paymentType) {
        String url = "kwik24/v2/payment/balance?paymenttype=" + paymentType.getKey();
        // The value stored under "SIMPL_FINGER_PRINT" in SharedPrefs goes out as the X-SIMPL
        // header; syncBalanceByLid sends the same value.
        return paymentService.syncBalanceType(url, "Bearer " + ClientCredentials.getInstance().getToken(),
                SharedPrefs.getInstance().getString("SIMPL_FINGER_PRINT"));
    }

    public Observable<PaymentEntity> syncBalanceByLid(String lid) {
        String url = "kwik24/v2/payment/balance?lid=" + lid;
        return paymentService.syncBalanceDetails(url, "Bearer " + ClientCredentials.getInstance().getToken(),
                SharedPrefs.getInstance().getString("SIMPL_FINGER_PRINT"));
    }

    public Observable<Boolean> unlinkPayment(PaymentType type) {
        return Observable.create(e -> {
            // This is the set-default path without its suffix; the service sends it as DELETE, so
            // the HTTP verb is what marks this as an unlink.
            String url = "kwik24/v2/payment/" + type.getKey();
            e.setCancellable(paymentService.unlink(url, "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    response -> {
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
