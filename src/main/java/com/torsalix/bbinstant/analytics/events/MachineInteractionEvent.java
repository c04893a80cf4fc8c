/*
 * Builds machine-interaction events. DoorEvent records a door status, an online or offline mode
 * and the machine id. buildData then appends event_name "door" and event_group
 * "machine_interaction" and attaches the map as data.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class MachineInteractionEvent extends BaseEvent {
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    public enum MachineEventStatus {
        ATTEMPT, OPENED, BUSY, CLOSED, LOW_BALANCE, CANCEL_CLICK, OK_CLICK, BUTTON_CLICK, EXPIRED
    }

    public enum ConnectivityState {
        ONLINE, OFFLINE
    }

    /**
     * Private, so only nested classes can extend it.
     */
    private MachineInteractionEvent() {
    }

    protected void buildData() {
        this.data.put("event_name", eventName);
        this.data.put("event_group", EventGroup.MACHINE_INTERACTION.toString().toLowerCase());
        subject.add("data", data);
    }

    public static class DoorEvent extends MachineInteractionEvent {
        public DoorEvent(String machineId, MachineEventStatus status, ConnectivityState mode) {
            this.eventName = "door";
            // Enums are stored lowercased, so LOW_BALANCE becomes "low_balance" and OFFLINE
            // becomes "offline"; a null enum throws.
            this.data.put("status", status.toString().toLowerCase());
            this.data.put("mode", mode.toString().toLowerCase());
            this.data.put("machine_id", machineId);
            buildData();
        }

    }
}
