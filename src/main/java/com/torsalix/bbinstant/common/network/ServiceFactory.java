/*
 * Builds Retrofit clients that share one setup: RxJava2 call adapters, scalar then Gson
 * converters, and an OkHttp authenticator that renews the access token on a 401. The lazily
 * created shared client targets UrlConstants.baseUrl and logs each call at BASIC level.
 * createWithBaseUrl and getRetrofit build a new, unlogged client on each call, for any base URL or
 * for an ip and port. The authenticator sends the client credentials to the refresh call, stores
 * the new token and retries the failed request with a Bearer header.
 */
package com.torsalix.bbinstant.common.network;

import android.util.Base64;

import com.torsalix.bbinstant.common.UrlConstants;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.auth.AuthEntity;
import com.torsalix.bbinstant.core.auth.AuthRepository;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Authenticator;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;

public class ServiceFactory {
    private static ServiceFactory instance;
    private Retrofit retrofit;

    private ServiceFactory() {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.authenticator(new AuthInterceptor());
        httpClientBuilder.addInterceptor(createLoggingInterceptor());
        final OkHttpClient client = httpClientBuilder.build();
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Scalars is added first so that String and primitive bodies are read as plain text; other
        // types fall through to Gson.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.baseUrl(UrlConstants.baseUrl);
        retrofit = builder.build();
    }

    public static ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    public Retrofit getClient() {
        return retrofit;
    }

    public Retrofit createWithBaseUrl(final String baseUrl) {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.authenticator(new AuthInterceptor());
        final OkHttpClient client = httpClientBuilder.build();
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        // Retrofit rejects a base URL whose path lacks a trailing slash, so callers must include
        // one.
        builder.baseUrl(baseUrl);
        return builder.build();
    }

    public Retrofit getRetrofit(final String ipAddress, final String port) {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.authenticator(new AuthInterceptor());
        final OkHttpClient client = httpClientBuilder.build();
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        // Always plain HTTP, and the trailing slash that Retrofit requires is added here.
        builder.baseUrl("http://" + ipAddress + ":" + port + "/");
        return builder.build();
    }

    public okhttp3.logging.HttpLoggingInterceptor createLoggingInterceptor() {
        final okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    public static class AuthInterceptor implements Authenticator {

        /**
         * A per-thread flag set while the refresh call runs, so that a 401 met by that refresh on
         * the same thread is not answered with another refresh.
         */
        private static final ThreadLocal<Boolean> refreshing = new ThreadLocal<Boolean>();

        /**
         * Joins the cached user's client id and secret with a colon and Base64-encodes them
         * without line breaks, as an HTTP Basic header needs. The bytes use the platform default
         * charset.
         */
        private static String basicCredentials() {
            UserCache userCache = UserCache.getInstance();
            String userName = userCache.getUser().getUser().getClientId();
            String password = userCache.getUser().getUser().getClientSecret();
            String credentials = userName + ":" + password;
            return new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        }


        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // Returning null tells OkHttp to stop retrying and hand the 401 to the caller.
            if (Boolean.TRUE.equals(refreshing.get())) {
                return null;
            }
            // Only a 401 triggers a refresh; any other challenge, such as a 407, gets null.
            if (response.code() == 401) {
                retrofit2.Response<AuthEntity> authResponse;
                refreshing.set(Boolean.TRUE);
                try {
                    authResponse = new AuthRepository().refreshToken("Basic " + basicCredentials()).execute();
                } finally {
                    refreshing.remove();
                }
                if (authResponse != null && authResponse.code() == 200) {
                    AuthEntity authEntity = authResponse.body();
                    if (authEntity != null) {
                        // The new token is stored for later requests and also set on a copy of the
                        // failed request, replacing any old Authorization header. OkHttp then
                        // sends that copy.
                        ClientCredentials.getInstance().setToken(authEntity.getAccessToken());
                        Request.Builder requestBuilder = response.request().newBuilder();
                        requestBuilder.header("Authorization", "Bearer " + authEntity.getAccessToken());
                        return requestBuilder.build();
                    }
                }
            }
            return null;
        }
    }

}
