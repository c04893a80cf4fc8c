/*
 * Retrofit declarations for machine calls. The machine-specific URL comes from the caller,
 * together with a bearer header, except the local status check.
 */
package com.torsalix.bbinstant.core.machine;

import com.torsalix.bbinstant.core.machine.entity.MachineTrays;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;
import retrofit2.http.PUT;

public interface MachineService {

    @GET
    Observable<Response<String>> getMachineStatus(@Url String url, @Header("Authorization") String authorization);

    @GET
    Call<Response<String>> getMachineStatusCall(@Url String url, @Header("Authorization") String authorization);

    @GET
    Observable<MachineTrays> getProducts(@Url String url, @Header("Authorization") String authorization);

    /**
     * Fixed path and no auth header. BaseMachine calls it on a Retrofit built for the machine's
     * offline IP and port, so the request goes to the machine itself.
     */
    @GET("kwik24/v2/checkOffline")
    Observable<Response<String>> getLocalMachineStatus();


    /**
     * The full URL, query string included, comes from MachineRepository.runPreFlight.
     */
    @PUT
    Observable<Response<String>> preFlight(@Url String url, @Header("Authorization") String authorization);
}
