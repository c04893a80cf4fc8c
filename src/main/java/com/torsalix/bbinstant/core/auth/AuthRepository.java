package com.torsalix.bbinstant.core.auth;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Call;

import com.torsalix.bbinstant.common.network.ServiceFactory;

public class AuthRepository {

    private AuthService service;

    public AuthRepository() {
        service = ServiceFactory.getInstance().getClient().create(AuthService.class);
    }

    /**
     * The JsonObject built here is never sent; the request uses the form fields passed to token.
     * The credentials string goes out unchanged as the Authorization header.
     */
    public Observable<AuthEntity> requestToken(String credentials) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("grant_type", "client_credentials");
        requestBody.addProperty("scope", "default");
        return service.token(credentials, "client_credentials", "default");
    }


    /**
     * Same request as requestToken, but returned as a Call so it can be executed synchronously.
     */
    public Call<AuthEntity> refreshToken(String credentials) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("grant_type", "client_credentials");
        requestBody.addProperty("scope", "default");
        return service.refresh(credentials, "client_credentials", "default");
    }


}
