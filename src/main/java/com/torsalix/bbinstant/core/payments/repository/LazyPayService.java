/*
 * Retrofit interface for LazyPay: an OTP request with a JSON body, an OTP activation carried in
 * the URL, and an eligibility check. All three reply as Response<String>, so the repository
 * inspects the status and the raw body text itself.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface LazyPayService {
    //kwik24/v2/payment/lazypay
    @POST
    Observable<Response<String>> requestOtp(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    //kwik24/v2/payment/lazypay/activate?otp={{otp}}
    @PUT
    Observable<Response<String>> verifyOtp(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/payment/eligibility
    @GET
    Observable<Response<String>> isEligible(@Url String url, @Header("Authorization") String token);
}
