/*
 * Builds the common fields attached to analytics events: app version, platform, user phone and id,
 * location, timestamp, machine id, app mode, network type and session id. A single lazily created
 * instance holds the current location and machine, which are set from outside through setLocation
 * and setMachine. getCommonPayload reads them on each call, so every payload reflects whatever was
 * set last.
 */
package com.torsalix.bbinstant.analytics.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.analytics2.CommonPayload;
import com.torsalix.bbinstant.analytics2.CommonPayloadProvider;
import com.torsalix.bbinstant.analytics.enums.Platform;
import com.torsalix.bbinstant.wifi.WifiConnector;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.Machine;

import java.util.List;

public class RequestBuilder implements CommonPayloadProvider {

    private Location location;
    private Machine machine;
    /**
     * Replaced on every getCommonPayload call, so a payload returned earlier is not changed by
     * later calls.
     */
    private CommonPayload request;

    private static RequestBuilder instance;

    private RequestBuilder() {

    }

    /**
     * Created on first use and not synchronised; all callers share it, and with it the location
     * and machine state.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * With no machine or no connection mode, the app counts as online. A hybrid machine is
     * reported as offline, the same as an offline one.
     */
    private String getConnectionStatus() {
        return machine != null && machine.getConnectionMode() != null &&
                (machine.getConnectionMode().isOffline() || machine.getConnectionMode().isHybrid())
                ? "offline" : "online";
    }

    /**
     * Mobile data, no active network, or any network type other than Wi-Fi counts as the user's
     * own internet; only Wi-Fi can give another answer.
     */
    private CommonPayload.NetworkType getNetworkType() {

        ConnectivityManager conMgr = (ConnectivityManager) App.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return CommonPayload.NetworkType.USER_INTERNET;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                if (machine == null)
                    return CommonPayload.NetworkType.USER_INTERNET;

                // Wi-Fi that is not joined to the current machine's network name is still the
                // user's own internet.
                if (!WifiConnector.getInstance().isConnectedTo(machine.getEntity().getWifiName()))
                    return CommonPayload.NetworkType.USER_INTERNET;

                // On the machine's Wi-Fi, an offline machine gives LOCAL_INTERNET and an online or
                // hybrid one gives MACHINE_INTERNET. A hybrid machine therefore reads offline in
                // the app mode but machine internet here.
                if (machine.getConnectionMode().isOffline()) {
                    return CommonPayload.NetworkType.LOCAL_INTERNET;
                }
                return CommonPayload.NetworkType.MACHINE_INTERNET;
            }
        }

        return CommonPayload.NetworkType.USER_INTERNET;
    }

    /**
     * Prefers the explicitly set location, then the first cached recent location, then an empty
     * string when the cache is null or empty.
     */
    private String getLocationId() {
        if (location != null)
            return location.getId();
        else {
            List<Location> recentLocations = LocationCache.getInstance().getRecentLocations();
            if(recentLocations != null && recentLocations.size() > 0)
                return recentLocations.get(0).getId();
        }
        return "";
    }


    @Override
    public CommonPayload getCommonPayload() {

        request = new CommonPayload();
        request.setAppVersionCode(FormatUtils.getAppVersion(App.getInstance()));
        request.setDeviceType(Platform.ANDROID);
        // Without a cached user, the phone number and user id fall back to empty strings instead
        // of null.
        request.setMobileNumber(UserCache.getInstance().getUser() != null ? UserCache.getInstance().getUser().getUser().getPhoneNo() : "");
        request.setUserId(UserCache.getInstance().getUser() != null ? UserCache.getInstance().getUser().getUser().getClientId() : "");
        request.setLocationId(getLocationId());
        // Epoch milliseconds, sent as a decimal string.
        request.setTimestamp("" + System.currentTimeMillis());
        request.setMachineId(machine != null ? machine.getEntity().getId() : "");
        request.setAppMode(getConnectionStatus());
        request.setNetworkType(getNetworkType());
        request.setUuid(App.getInstance().getSessionId());
        return request;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMachine(Machine machine) {
        this.machine = machine;
    }
}
