/*
 * Retrofit interface for the wallet endpoints; every method takes a caller-built relative URL plus
 * an Authorization header. Replies are wrapped in Response<String>, so non-2xx statuses reach the
 * caller as values rather than errors. For sendAmtTranxStatus the order id is part of the URL
 * path, not a separate parameter.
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

public interface Kwik24Service {
    //kwik24/v2/payment/wallethistory?includeFailed=
    @GET
    Observable<Response<String>> getWalletHistory(@Url String url, @Header("Authorization") String token);

    //kwik24/v2/payment/kwik24credit/add/{order_id}
    @PUT
    Observable<Response<String>> sendAmtTranxStatus(@Url String url, @Header("Authorization") String token,
                                      @Body JsonObject body);

    //kwik24/v2/payment/kwik24credit/add
    @POST
    Observable<Response<String>> addMoney(@Url String url, @Header("Authorization") String token, @Body JsonObject body);


    //kwik24/v2/payment/:type?enable=true/false
    @PUT
    Observable<Response<String>> enableWallet(@Url String url, @Header("Authorization") String token);
}
