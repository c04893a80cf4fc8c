/*
 * Builds debug-group events. LogEvent stores a message, then buildData adds event_name "log" and
 * event_group "debug" and attaches the map to the subject as data.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class DebugEvent extends BaseEvent {
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    /**
     * Private, so only nested classes such as LogEvent can extend this type.
     */
    private DebugEvent() {}

    protected void buildData() {
        this.data.put("event_name", eventName);
        this.data.put("event_group", EventGroup.DEBUG.toString().toLowerCase());
        subject.add("data", data);
    }

    public static class LogEvent extends DebugEvent {
        public LogEvent(String message) {
            this.eventName = "log";
            this.data.put("message", message);
            buildData();
        }
    }
}
