/*
 * Retrofit interface for the generic payment endpoints. availableTypes and the two balance calls
 * declare the entity type directly, so a non-2xx reply reaches subscribers as an error. unlink and
 * setDefaultPayment return Response<String>, leaving the status for the caller to read. Both
 * balance calls carry the X-SIMPL header alongside the bearer token and differ only in the URL the
 * caller builds.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.AvailableTypes;
import com.torsalix.bbinstant.core.payments.entity.PaymentEntity;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface PaymentService {
    //kwik24/v2/payment
    @GET
    Observable<AvailableTypes> availableTypes(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/payment/balance?paymenttype=
    @GET
    Observable<PaymentEntity> syncBalanceType(@Url String url, @Header("Authorization") String token, @Header("X-SIMPL") String fingerPrint);

    // kwik24/v2/payment/balance?lid=
    @GET
    Observable<PaymentEntity> syncBalanceDetails(@Url String url, @Header("Authorization") String token, @Header("X-SIMPL") String fingerPrint);

    //kwik24/v2/payment/:type
    @DELETE
    Observable<Response<String>> unlink(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/payment/:type/default
    @PUT
    Observable<Response<String>> setDefaultPayment(@Url String url, @Header("Authorization") String token);
}
