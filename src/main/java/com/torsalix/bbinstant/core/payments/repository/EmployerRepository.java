package com.torsalix.bbinstant.core.payments.repository;

import c.b.b.m;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.payments.entity.Employer;

import e.b.o;
import e.b.r;

/**
 * Extends PaymentRepository, so the default, unlink and balance calls are also available through
 * an instance of this class.
 */
public class EmployerRepository extends PaymentRepository {

    private EmployerService employerService;

    public EmployerRepository() {
        // The service is created once per repository, from the shared client.
        employerService = ServiceFactory.getInstance().getClient().a(EmployerService.class);
    }

    /**
     * Emits true only when the server answers with a success status; a non-success status still
     * completes as false, not as an error.
     */
    public o<Boolean> requestOtp(String employerId, String mailId) {
        // The inner subscription is handed to the emitter so that disposing the returned stream
        // also cancels the network call.
        return o.a((r<Boolean>) e -> {
            m body = buildEmployerParams(employerId, mailId);
            e.a(employerService.requestOtp("kwik24/v2/payment/employerwallet",
                    "Bearer " + ClientCredentials.getInstance().getToken(), body).a(
                    response -> {
                        // The disposed check keeps a late response from being delivered after the
                        // subscriber has gone.
                        if (!e.a()) e.a(response.d());

                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }

    /**
     * The otp is appended to the query string as given, without encoding, so it must already be
     * URL-safe.
     */
    public o<Boolean> verifyOtp(String otp) {
        return o.a((r<Boolean>) e -> {
            e.a(employerService.verifyOtp("kwik24/v2/payment/employerwallet/activate?otp=" + otp,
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

    public o<Employer> getEmployers() {
        return o.a((r<Employer>) e -> {
            e.a(employerService.employerList("kwik24/v2/employer",
                    "Bearer " + ClientCredentials.getInstance().getToken()).a(
                    employers -> {
                        // The raw list is wrapped even when it is empty, so callers receive an
                        // Employer holding no items rather than an error.
                        Employer employer = new Employer(employers);
                        if (!e.a()) e.a(employer);
                    },
                    throwable -> {
                        if (!e.a())
                            e.onError(throwable);
                    }
            )::b);
        });
    }

    private m buildEmployerParams(String employerId, String mailId) {
        m body = new m();
        body.a("employer_id", employerId);
        body.a("mail_id", mailId);
        return body;
    }
}
