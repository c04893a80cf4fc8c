package com.torsalix.bbinstant.core.auth;

import e.b.Observable;

import j.Call;
import j.s.Field;
import j.s.FormUrlEncoded;
import j.s.Header;
import j.s.POST;

/**
 * Both methods post the same form to auth/token; token is for reactive callers, refresh returns a
 * Call for synchronous use.
 */
public interface AuthService {

    @FormUrlEncoded
    @POST("auth/token")
    Observable<AuthEntity> token(@Header("Authorization") String authorization, @Field("grant_type") String grantType, @Field("scope") String scope);

    @FormUrlEncoded
    @POST("auth/token")
    Call<AuthEntity> refresh(@Header("Authorization") String authorization, @Field("grant_type") String grantType, @Field("scope") String scope);
}
