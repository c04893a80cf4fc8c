/*
 * Fetches a one-off last known location rather than tracking. fetchLocation reads which providers
 * are enabled and briefly registers this listener. It takes the network provider's last known fix,
 * tries GPS only when that leaves none, then unregisters. The constructor runs one fetch, and
 * later calls overwrite lastLocation. Although the class is a Service and a LocationListener,
 * onBind returns null and every listener callback is empty.
 */
package com.torsalix.bbinstant.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class LocationTracker extends Service implements LocationListener {

    /**
     * The system services come from this passed Context, not from the Service itself.
     */
    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Never reset between calls, so when both providers are disabled, the previous fetch's result
     * is returned again.
     */
    Location lastLocation;

    protected LocationManager locationManager;

    public LocationTracker(Context context) {
        this.context = context;
        fetchLocation();
    }

    /**
     * Permissions are not checked here; without location permission, requestLocationUpdates throws
     * a SecurityException, which the catch below prints.
     */
    @SuppressLint("MissingPermission")
    public Location fetchLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // try the network provider first
            if (gpsEnabled || networkEnabled) {
                if (networkEnabled) {
                    // Registers this object for updates at most every 60000 ms or 10 metres of
                    // movement until this call returns; the callbacks below are empty, so only getLastKnownLocation
                    // results are ever returned.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                // If GPS enabled and no location is known yet, use GPS
                if (gpsEnabled) {
                    // GPS is consulted only when no location is held. With the network provider
                    // off, a location kept from an earlier fetch therefore skips GPS and is
                    // returned as is.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the listener is unregistered even when a step inside throws.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        return lastLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
