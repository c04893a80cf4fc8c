/*
 * Thin wrappers over the platform runtime-permission calls: requests go through an activity or a
 * fragment, and checks report whether contacts or precise location access is already granted.
 */
package com.torsalix.bbinstant;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {
    public static void requestPermissions(Activity activity, int request, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, request);
    }

    /**
     * Asking through the fragment routes the result to the fragment's own
     * onRequestPermissionsResult with the given request code; both coarse and fine location are
     * requested.
     */
    public static void requestLocationPermissions(Fragment fragment, int request) {
        String permissions[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        fragment.requestPermissions(permissions, request);
    }

    public static boolean hasContactsPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Activity activity) {
        // Only fine location is checked, so holding coarse location alone returns false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
