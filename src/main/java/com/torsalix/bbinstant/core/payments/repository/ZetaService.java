/*
 * Retrofit interface for Zeta linking: the OTP request posts a JSON body and is parsed straight
 * into EntityValue, while activation carries the code in the caller-built URL and returns
 * Response<String>, so the status stays readable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.EntityValue;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface ZetaService {
    //kwik24/v2/payment/zeta
    @POST
    Observable<EntityValue> requestOtp(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    //kwik24/v2/payment/zeta/activate?otp=
    @PUT
    Observable<Response<String>> verifyOtp(@Url String url, @Header("Authorization") String token);
}
