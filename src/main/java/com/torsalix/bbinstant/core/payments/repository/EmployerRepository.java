/*
 * Wraps the employer-wallet endpoints of EmployerService in Observables: requesting an OTP for an
 * employer and mail id, verifying that OTP, and fetching the employer list. Each public method
 * defers the HTTP call into Observable.create, so the bearer token is read from ClientCredentials
 * when subscribed rather than when the method is called. The inner subscription's dispose is
 * registered as the emitter's cancellable, so disposing the outer stream also drops the network
 * call. Each method emits one value then completes, and transport errors pass through unchanged.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.google.gson.JsonObject;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.entity.Employer;

import io.reactivex.Observable;

public class EmployerRepository extends PaymentRepository {

    private EmployerService employerService;

    public EmployerRepository() {
        // Retrofit resolves the relative paths passed through @Url against the shared client's
        // base URL, so every endpoint here depends on that client's configuration.
        employerService = ServiceFactory.getInstance().getClient().create(EmployerService.class);
    }

    public Observable<Boolean> requestOtp(String employerId, String mailId) {
        return Observable.create(e -> {
            JsonObject body = buildEmployerParams(employerId, mailId);
            e.setCancellable(employerService.requestOtp("kwik24/v2/payment/employerwallet",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).subscribe(
                    response -> {
                        // A non-2xx reply is not an error here: it arrives as a Response and is
                        // emitted as false, followed by completion.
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

    public Observable<Boolean> verifyOtp(String otp) {
        return Observable.create(e -> {
            e.setCancellable(employerService.verifyOtp("kwik24/v2/payment/employerwallet/activate?otp=" + otp,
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

    public Observable<Employer> getEmployers() {
        return Observable.create(e -> {
            e.setCancellable(employerService.employerList("kwik24/v2/employer",
                    "Bearer " + ClientCredentials.getInstance().getToken()).subscribe(
                    employers -> {
                        // The raw list of EmployerItem is wrapped into a single Employer before
                        // emitting, so subscribers get one object rather than a list.
                        Employer employer = new Employer(employers);
                        if (!e.isDisposed()) e.onNext(employer);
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
     * Keys must match the server's field names, e.g. ("E1", "M1") gives
     * {"employer_id":"E1","mail_id":"M1"}.
     */
    private JsonObject buildEmployerParams(String employerId, String mailId) {
        JsonObject body = new JsonObject();
        body.addProperty("employer_id", employerId);
        body.addProperty("mail_id", mailId);
        return body;
    }
}
