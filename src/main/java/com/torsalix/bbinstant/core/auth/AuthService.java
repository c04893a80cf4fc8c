/*
 * Retrofit declaration of a form-encoded POST to auth/token that carries an Authorization header
 * and grant_type and scope fields. token and refresh send identical requests and differ only in
 * return type.
 */
package com.torsalix.bbinstant.core.auth;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthService {

    @FormUrlEncoded
    @POST("auth/token")
    Observable<AuthEntity> token(@Header("Authorization") String authorization, @Field("grant_type") String grantType, @Field("scope") String scope);

    @FormUrlEncoded
    @POST("auth/token")
    Call<AuthEntity> refresh(@Header("Authorization") String authorization, @Field("grant_type") String grantType, @Field("scope") String scope);
}
