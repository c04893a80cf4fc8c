/*
 * Retrofit interface for Paytm linking and top-up. verifyOtp's URL is whatever location the
 * register call returned, plus the OTP query. addMoney declares PaytmPayload directly, so HTTP
 * failures arrive as errors. acknowledgeTransaction returns a raw ResponseBody that the repository
 * parses itself, and the OTP calls use Response<String> so that headers and status stay readable.
 */
package com.torsalix.bbinstant.core.payments.repository;

import com.google.gson.JsonObject;

import com.torsalix.bbinstant.core.payments.model.PaytmPayload;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface PaytmService {

    //auth/v2/payment/register/
    @POST
    Observable<Response<String>> requestOtp(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    //{location}?otp={{otp}}
    @PUT
    Observable<Response<String>> verifyOtp(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/payment/paytm/add
    @POST
    Observable<PaytmPayload> addMoney(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    //kwik24/v2/payment/paytm/add/{order_id}
    @PUT
    Observable<ResponseBody> acknowledgeTransaction(@Url String url, @Header("Authorization") String token, @Body JsonObject body);
}
