/*
 * Builds location queries as relative URL strings and sends each one through LocationService. Each
 * request carries a bearer header built from the ClientCredentials token, read at the moment the
 * method is called, so later calls pick up a replaced token. The callers get RxJava Observables of
 * the parsed result.
 */
package com.torsalix.bbinstant.core.location.repository;

import android.text.TextUtils;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;

import io.reactivex.Observable;

import java.util.List;

public class LocationRepository {

    private LocationService service;

    public LocationRepository() {
        this.service = ServiceFactory.getInstance().getClient().create(LocationService.class);
    }

    public Observable<List<Location>> fetchLocations() {
        return service.getLocations("kwik24/v3/location", "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<List<Location>> fetchNearbyLocations(double lat, double lon) {
        // Doubles are appended with their default string form: lat 52.1 and lon 4.3 give
        // "latitude=52.1&longitude=4.3". The radius is fixed at 3000 and details are requested.
        String url = "kwik24/v3/location?latitude=" + lat + "&longitude=" + lon + "&detail=true&radius=3000";
        return service.getLocations(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<List<Location>> fetchLimitedLocations(double lat, double lon, int limit) {
        // Same query as fetchNearbyLocations, plus a limit on how many results come back.
        String url = "kwik24/v3/location?latitude=" + lat + "&longitude=" + lon + "&detail=true&limit=" + limit + "&radius=3000";
        return service.getLocations(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<Location> fetchLocationDetails(String locationId) {
        String url = "kwik24/v3/location/machine/" + locationId + "/details";
        return service.getLocationDetails(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    /**
     * Joins ids with commas and then drops the last one: ids 7 and 9 build "7,9," and then "7,9".
     * An empty list leaves ids empty, skips the trim and sends "locationlist=" with no value.
     */
    public Observable<List<Location>> fetchLocationsById(List<Location> locationList) {
        String ids = "";
        for (Location location : locationList) {
            ids += location.getId() + ",";
        }
        if (!TextUtils.isEmpty(ids))
            ids = ids.substring(0, ids.length() - 1);
        String url = "kwik24/v3/location?locationlist=" + ids;
        return service.getLocations(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    /**
     * Uses the same comma-joined id list as fetchLocationsById and adds coordinates, but no radius
     * and no detail flag.
     */
    public Observable<List<Location>> fetchLocationsNear(List<Location> locationList, double lat, double lon) {
        String ids = "";
        for (Location location : locationList) {
            ids += location.getId() + ",";
        }
        if (!TextUtils.isEmpty(ids))
            ids = ids.substring(0, ids.length() - 1);
        String url = "kwik24/v3/location?locationlist=" + ids + "&latitude=" + lat + "&longitude=" + lon;
        return service.getLocations(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<List<MachineEntity>> fetchMachineDetails(String id) {
        // The path holds the location id, and the response is parsed as a list of machines.
        String url = "kwik24/v3/location/" + id;
        return service.getMachineDetails(url, "Bearer " + ClientCredentials.getInstance().getToken());
    }

}
