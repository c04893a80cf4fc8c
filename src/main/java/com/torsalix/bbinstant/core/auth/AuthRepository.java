/*
 * Creates AuthService from the shared network client and sends the same client-credentials grant
 * with scope "default" in two forms: as an RxJava Observable, or as a Retrofit Call.
 */
package com.torsalix.bbinstant.core.auth;

import io.reactivex.Observable;

import retrofit2.Call;

import com.torsalix.bbinstant.common.network.ServiceFactory;

public class AuthRepository {

    private AuthService service;

    public AuthRepository() {
        service = ServiceFactory.getInstance().getClient().create(AuthService.class);
    }

    /**
     * The credentials string goes out unchanged as the Authorization header.
     */
    public Observable<AuthEntity> requestToken(String credentials) {
        return service.token(credentials, "client_credentials", "default");
    }


    /**
     * Same request as requestToken, returned as a Call that the caller runs with execute or
     * enqueue.
     */
    public Call<AuthEntity> refreshToken(String credentials) {
        return service.refresh(credentials, "client_credentials", "default");
    }


}
