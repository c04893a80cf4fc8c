/*
 * Retrofit GET declarations where the caller supplies the full relative URL, query included,
 * through @Url, and the Authorization header on every call. The three methods differ only in what
 * the JSON is parsed into: a location list, one location, or a machine list.
 */
package com.torsalix.bbinstant.core.location.repository;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface LocationService {

    @GET
    Observable<List<Location>> getLocations(@Url String url, @Header("Authorization") String authorization);

    @GET
    Observable<Location> getLocationDetails(@Url String url, @Header("Authorization") String authorization);

    @GET
    Observable<List<MachineEntity>> getMachineDetails(@Url String url, @Header("Authorization") String authorization);

}
