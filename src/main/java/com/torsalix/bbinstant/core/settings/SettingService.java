/*
 * Retrofit endpoint that fetches the settings as a SettingEntity, with the caller supplying the
 * whole Authorization header value.
 */
package com.torsalix.bbinstant.core.settings;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface SettingService {
    @GET("vendapp/v2/app/settings")
    Observable<SettingEntity> getSettings(@Header("Authorization") String header);
}
