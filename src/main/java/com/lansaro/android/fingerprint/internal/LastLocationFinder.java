/*
 * Picks one last-known location across all location providers without requesting fresh fixes.
 */
package com.lansaro.android.fingerprint.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

final class LastLocationFinder {
    private Context context;

    LastLocationFinder(Context context) {
        this.context = context;
    }

    /**
     * Picks the most accurate location of the last three hours, or else the
     * newest older one.
     */
    final Location findLastKnownLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            List<String> providers = locationManager.getAllProviders();
            float maxAccuracy = Float.MAX_VALUE;
            // 10800000 ms is three hours. Fixes newer than this cutoff count as recent.
            long minTime = System.currentTimeMillis() - 10800000L;
            long oldestTimeOfBadLocation = Long.MIN_VALUE;
            Location lastFoundLocation = null;

            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float newAccuracy = location.getAccuracy();
                    long newTime = location.getTime();
                    // A smaller getAccuracy value means a tighter radius. For example, if gps is 1
                    // h old at 20 m and network is 30 min old at 50 m, gps is kept because 50 is
                    // not below 20.
                    if (newTime > minTime && newAccuracy < maxAccuracy) {
                        lastFoundLocation = location;
                        maxAccuracy = newAccuracy;
                        oldestTimeOfBadLocation = newTime;
                    } else if (newTime < minTime && maxAccuracy == Float.MAX_VALUE && newTime > oldestTimeOfBadLocation) {
                        lastFoundLocation = location;
                        oldestTimeOfBadLocation = newTime;
                    }
                }
            }

            return lastFoundLocation;
        } catch (Exception e) {
            return null;
        }
    }
}
