/*
 * Retrofit interface whose four calls each take a caller-built relative URL and an Authorization
 * header. The two calls that carry a body send a JsonObject. Every reply is wrapped in
 * Response<String>, so an HTTP failure arrives as a value with isSuccessful() false rather than as
 * an error.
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

public interface ZetaSodexoService {
    @PUT
    Observable<Response<String>> verifyOtp(@Url String url, @Header("Authorization") String token);

    @GET
    Observable<Response<String>> ackTransaction(@Url String url, @Header("Authorization") String token);

    @POST
    Observable<Response<String>> getPayloadForRegistration(@Url String url, @Header("Authorization") String token, @Body JsonObject body);

    @PUT
    Observable<Response<String>> getDebitPayload(@Url String url, @Header("Authorization") String token, @Body JsonObject body);
}
