/*
 * Retrofit interface for the employer-wallet calls; each method takes a full relative URL through
 * @Url, so query strings such as the OTP are built by the caller. The OTP calls return
 * Response<String>, which lets callers read the status code instead of receiving HTTP errors.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.Employer;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import java.util.List;

public interface EmployerService {
    //kwik24/v2/payment/employerwallet
    @POST
    Observable<Response<String>> requestOtp(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    //kwik24/v2/payment/employerwallet/activate?otp=
    @PUT
    Observable<Response<String>> verifyOtp(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/employer
    @GET
    Observable<List<Employer.EmployerItem>> employerList(@Url String url, @Header("Authorization") String token);
}
