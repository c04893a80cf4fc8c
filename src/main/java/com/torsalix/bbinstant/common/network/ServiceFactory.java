package com.torsalix.bbinstant.common.network;

import android.util.Base64;

import com.torsalix.bbinstant.common.UrlConstants;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.auth.AuthEntity;
import com.torsalix.bbinstant.core.auth.AuthRepository;

import g.d0;
import g.g0;
import g.g_2;
import g.i0;
import g.k0;

import j.m;
import j.n;
import j.q.a.h_2;
import j.r.b.k;

import java.io.IOException;

public class ServiceFactory {
    private static ServiceFactory instance;
    private n retrofit;

    private ServiceFactory() {
        final d0.b_2 httpClientBuilder = new d0.b_2();
        httpClientBuilder.a(new AuthInterceptor());
        httpClientBuilder.a(createLoggingInterceptor());
        final d0 client = httpClientBuilder.a();
        final n.b_2 builder = new n.b_2();
        builder.a(client);
        builder.a(h_2.a());
        builder.a(k.a());
        builder.a(j.r.a.a.a());
        builder.a(UrlConstants.baseUrl);
        retrofit = builder.a();
    }

    public static ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    public n getRetrofit() {
        return retrofit;
    }

    public n createWithBaseUrl(final String baseUrl) {
        final d0.b_2 httpClientBuilder = new d0.b_2();
        httpClientBuilder.a(new AuthInterceptor());
        final d0 client = httpClientBuilder.a();
        final n.b_2 builder = new n.b_2();
        builder.a(client);
        builder.a(h_2.a());
        builder.a(k.a());
        builder.a(j.r.a.a.a());
        builder.a(baseUrl);
        return builder.a();
    }

    public n createWithHost(final String ipAddress, final String port) {
        final d0.b_2 httpClientBuilder = new d0.b_2();
        httpClientBuilder.a(new AuthInterceptor());
        final d0 client = httpClientBuilder.a();
        final n.b_2 builder = new n.b_2();
        builder.a(client);
        builder.a(h_2.a());
        builder.a(k.a());
        builder.a(j.r.a.a.a());
        builder.a("http://" + ipAddress + ":" + port + "/");
        return builder.a();
    }

    public g.p0.b_2 createLoggingInterceptor() {
        final g.p0.b_2 interceptor = new g.p0.b_2();
        interceptor.a(g.p0.b_2.a.BASIC);
        return interceptor;
    }

    public static class AuthInterceptor implements g_2 {

        private static String basicCredentials() {
            UserCache userCache = UserCache.getInstance();
            String userName = userCache.getUser().getUser().getUsername();
            String password = userCache.getUser().getUser().getPassword();
            String credentials = userName + ":" + password;
            return new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        }


        @Override
        public g0 a(k0 route, i0 response) throws IOException {
            if (response.d() == 401) {
                m<AuthEntity> authResponse = new AuthRepository().refreshToken("Basic " + basicCredentials()).execute();
                if (authResponse != null && authResponse.b() == 200) {
                    AuthEntity authEntity = authResponse.a();
                    if (authEntity != null) {
                        ClientCredentials.getInstance().setToken(authEntity.getAccessToken());
                        g0.a requestBuilder = response.n().f();
                        requestBuilder.b("Authorization", "Bearer " + authEntity.getAccessToken());
                        return requestBuilder.a();
                    }
                }
            }
            return null;
        }
    }

}
