/*
 * Builds connection-group events for socket, BLE, QR scan, Wi-Fi and proximity attempts. Each
 * nested constructor sets eventName, puts its status in lowercase plus any identifier, then calls
 * buildData. buildData appends event_name and event_group "connection" and attaches the map to the
 * subject as data.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class ConnectionEvent extends BaseEvent {
    /**
     * Keeps insertion order, so for SocketConnectionEvent(SUCCESS, url) the keys are status
     * "success", connectionUrl, event_name "socket_connection", event_group "connection".
     */
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    public enum ConnectionStatus {
        ATTEMPT,
        SUCCESS,
        FAIL
    }

    /**
     * Private, so only the nested classes here can extend it.
     */
    private ConnectionEvent(){
    }

    protected void buildData() {
        // eventName must already be set by the calling constructor, which is why each constructor
        // calls buildData last.
        this.data.put("event_name", eventName);
        this.data.put("event_group", EventGroup.CONNECTION.toString().toLowerCase());
        subject.add("data", data);
    }

    public static class SocketConnectionEvent extends ConnectionEvent {
        public SocketConnectionEvent(ConnectionStatus status, String connectionUrl) {
            this.eventName = "socket_connection";
            // A null status throws here, since toString is called on it.
            this.data.put("status", status.toString().toLowerCase());
            this.data.put("connectionUrl", connectionUrl);
            buildData();
        }
    }

    public static class BleConnectionEvent extends ConnectionEvent {
        public BleConnectionEvent(ConnectionStatus status, String macAddress) {
            this.eventName = "ble_connection";
            this.data.put("status", status.toString().toLowerCase());
            this.data.put("mac_address", macAddress);
            buildData();
        }
    }

    public static class QrScanEvent extends ConnectionEvent {
        public QrScanEvent(ConnectionStatus status, String scannedMachineId) {
            this.eventName = "qr_scan";
            this.data.put("status", status.toString().toLowerCase());
            this.data.put("scanned_machine_id", scannedMachineId);
            buildData();
        }
    }

    public static class WifiConnectionEvent extends ConnectionEvent {
        public WifiConnectionEvent(ConnectionStatus status) {
            this.eventName = "wifi_connection";
            this.data.put("status", status.toString().toLowerCase());
            buildData();
        }
    }

    public static class ProximityEvent extends ConnectionEvent {
        public ProximityEvent(ConnectionStatus status) {
            this.eventName = "proximity";
            this.data.put("status", status.toString().toLowerCase());
            buildData();
        }
    }
}
