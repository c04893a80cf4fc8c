/*
 * Holds the context fields sent with each event as appContext. The constructor puts all ten keys
 * with empty strings, so each is present in a fixed order even if never set. Each setter replaces
 * one value in place.
 */
package com.torsalix.bbinstant.analytics2;

import com.torsalix.bbinstant.analytics.enums.Platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonPayload {
    /**
     * As a LinkedHashMap, replacing a value keeps the key's original position.
     */
    private Map<String, Object> params = new LinkedHashMap<>();

    public enum NetworkType {
        USER_INTERNET,
        MACHINE_INTERNET,
        LOCAL_INTERNET,
    }

    /**
     * Unset fields are sent as empty strings rather than left out.
     */
    public CommonPayload() {
        this.params.put("location_id", "");
        this.params.put("timestamp", "");
        this.params.put("app_version_code", "");
        this.params.put("device_type", "");
        this.params.put("mobile_number", "");
        this.params.put("user_id", "");
        this.params.put("machine_id", "");
        this.params.put("app_mode", "");
        this.params.put("networktype", "");
        this.params.put("uuid", "");
    }

    public Map<String, Object> getParams() {
        // Returns the map itself, so changes made by a caller alter this payload.
        return params;
    }

    public void setNetworkType(NetworkType networkType) {
        // MACHINE_INTERNET becomes "machine_internet"; a null argument throws.
        this.params.put("networktype", networkType.toString().toLowerCase());
    }

    public void setDeviceType(Platform deviceType) {
        // Stores the platform's value, such as "android", not the constant name.
        this.params.put("device_type", deviceType.getValue());
    }

    public void setAppMode(String appMode){
        this.params.put("app_mode", appMode);
    }

    public void setAppVersionCode(String appVersionCode) {
        this.params.put("app_version_code", appVersionCode);
    }

    public void setLocationId(String locationId) {
        this.params.put("location_id", locationId);
    }

    public void setMachineId(String machineId) {
        this.params.put("machine_id", machineId);
    }

    public void setMobileNumber(String mobileNumber) {
        this.params.put("mobile_number", mobileNumber);
    }

    public void setTimestamp(String timestamp) {
        this.params.put("timestamp", timestamp);
    }

    public void setUuid(String uuid) {
        this.params.put("uuid", uuid);
    }

    public void setUserId(String userId) {
        this.params.put("user_id", userId);
    }
}
