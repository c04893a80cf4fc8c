/*
 * Holds one machine record as read from or written to JSON through Gson, with every field kept as
 * a String under a fixed key set by @SerializedName. It is also marked Serializable for Java
 * object serialization. Identity is the id alone: equals and hashCode look only at it, so two
 * instances with the same id but different state, Wi-Fi or beacon values count as the same machine
 * in sets and maps. The remaining members are plain accessors with no checks or conversions.
 */
package com.torsalix.bbinstant.core.machine.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class MachineEntity implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("location_id")
    @Expose
    private String location_id;
    @SerializedName("beacon_id")
    @Expose
    private String beacon_id;
    @SerializedName("beacon_major")
    @Expose
    private String beacon_major;
    @SerializedName("beacon_minor")
    @Expose
    private String beacon_minor;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("wifissid")
    @Expose
    private String wifissid;
    @SerializedName("nearableidentifier")
    @Expose
    private String nearableidentifier;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("payment_type")
    @Expose
    private String payment_type;
    @SerializedName("container")
    @Expose
    private String container;
    /**
     * wifirssi, capacity and threshold are stored as text exactly as received; any numeric meaning
     * has to be parsed by the caller, and a null or non-numeric value passes through unchanged.
     */
    @SerializedName("wifirssi")
    @Expose
    private String wifirssi;

    @SerializedName("capacity")
    @Expose
    private String capacity;

    @SerializedName("threshold")
    @Expose
    private String threshold;
    @SerializedName("wifiName")
    @Expose
    private String wifiName;
    @SerializedName("wifiPassword")
    @Expose
    private String wifiPassword;

    @SerializedName("wifiSecurityType")
    @Expose
    private String wifiSecurityType;

    @SerializedName("offlineIpAddress")
    @Expose
    private String offlineIpAddress;

    @SerializedName("offlinePort")
    @Expose
    private String offlinePort;

    /**
     * offlineEnabled, like localwsEnabled further down, is a String rather than a boolean, so
     * callers decide how to read it; no value is normalised here.
     */
    @SerializedName("offlineEnabled")
    @Expose
    private String offlineEnabled;

    @SerializedName("protocol")
    @Expose
    private String protocol;

    @SerializedName("machineVersion")
    @Expose
    private String machineVersion;

    @SerializedName("warmerStatus")
    @Expose
    private String warmerStatus;

    @SerializedName("localwsEnabled")
    @Expose
    private String localwsEnabled;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("bleMacAddress")
    @Expose
    private String bleMacAddress;


    /**
     * No-argument constructor that Gson can use when building the object; every field stays null
     * until it is filled from the payload or a setter.
     */
    public MachineEntity(){};

    /**
     * Assigns every field from a positional argument in declaration order; since all arguments are
     * Strings, swapping two of them still compiles and stores values in the wrong fields, so call
     * sites must follow this exact order.
     */
    public MachineEntity(String id, String name, String location_id, String beacon_id, String beacon_major, String beacon_minor, String state, String wifissid, String nearableidentifier, String type, String payment_type, String container, String wifirssi, String capacity, String threshold, String wifiName, String wifiPassword, String wifiSecurityType, String offlineIpAddress, String offlinePort,String offlineEnabled,String protocol,String machineVersion,String warmerStatus, String localwsEnabled, String displayName, String bleMacAddress) {
        this.id = id;
        this.name = name;
        this.location_id = location_id;
        this.beacon_id = beacon_id;
        this.beacon_major = beacon_major;
        this.beacon_minor = beacon_minor;
        this.state = state;
        this.wifissid = wifissid;
        this.nearableidentifier = nearableidentifier;
        this.type = type;
        this.payment_type = payment_type;
        this.container = container;
        this.wifirssi = wifirssi;
        this.capacity = capacity;
        this.threshold = threshold;
        this.wifiName = wifiName;
        this.wifiPassword = wifiPassword;
        this.wifiSecurityType = wifiSecurityType;
        this.offlineIpAddress = offlineIpAddress;
        this.offlinePort = offlinePort;
        this.offlineEnabled = offlineEnabled;
        this.protocol = protocol;
        this.machineVersion = machineVersion;
        this.warmerStatus = warmerStatus;
        this.localwsEnabled = localwsEnabled;
        this.displayName = displayName;
        this.bleMacAddress=bleMacAddress;
    }

    /**
     * Two entities are equal when the other object is a MachineEntity, including a subclass, and
     * its id equals this id; no other field is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof MachineEntity)
            return ((MachineEntity) obj).getId().equals(this.id);
        return false;
    }

    public String getBeacon_id() {
        return beacon_id;
    }

    public String getBeacon_major() {
        return beacon_major;
    }

    public String getBeacon_minor() {
        return beacon_minor;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getContainer() {
        return container;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getLocalwsEnabled() {
        return localwsEnabled;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getMachineVersion() {
        return machineVersion;
    }

    public String getName() {
        return name;
    }

    public String getNearableidentifier() {
        return nearableidentifier;
    }

    public String getOfflineEnabled() {
        return offlineEnabled;
    }

    public String getOfflineIpAddress() {
        return offlineIpAddress;
    }

    public String getOfflinePort() {
        return offlinePort;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getState() {
        return state;
    }

    public String getThreshold() {
        return threshold;
    }

    public String getType() {
        return type;
    }

    public String getWarmerStatus() {
        return warmerStatus;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public String getWifirssi() {
        return wifirssi;
    }

    public String getWifissid() {
        return wifissid;
    }

    /**
     * Hashes the id only, matching equals, so equal entities share a hash; the id must be set
     * before the entity is hashed, and it must not change while the entity sits in a HashSet or is
     * used as a HashMap key, or lookups will no longer find it.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public void setBeacon_id(String beacon_id) {
        this.beacon_id = beacon_id;
    }

    public void setBeacon_major(String beacon_major) {
        this.beacon_major = beacon_major;
    }

    public void setBeacon_minor(String beacon_minor) {
        this.beacon_minor = beacon_minor;
    }

    public void setBleMacAddress(String bleMacAddress) {
        this.bleMacAddress = bleMacAddress;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Changing the id changes both equality and the hash code, so it should happen before the
     * entity is placed in any hash-based collection.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setLocalwsEnabled(String localwsEnabled) {
        this.localwsEnabled = localwsEnabled;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setMachineVersion(String machineVersion) {
        this.machineVersion = machineVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNearableidentifier(String nearableidentifier) {
        this.nearableidentifier = nearableidentifier;
    }

    public void setOfflineEnabled(String offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public void setOfflineIpAddress(String offlineIpAddress) {
        this.offlineIpAddress = offlineIpAddress;
    }

    public void setOfflinePort(String offlinePort) {
        this.offlinePort = offlinePort;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWarmerStatus(String warmerStatus) {
        this.warmerStatus = warmerStatus;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public void setWifirssi(String wifirssi) {
        this.wifirssi = wifirssi;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }


}
