/*
 * Builds the four-field schema reference, in the order name, vendor, format, version. BaseEvent
 * sends it as the payload's self entry.
 */
package com.torsalix.bbinstant.analytics2;

import java.util.LinkedHashMap;
import java.util.Map;

public class SchemaInfo {
    private Map<String, String> params = new LinkedHashMap<>();

    public SchemaInfo(String eventName, String vendor, String format, String version) {
        this.params.put("name", eventName);
        this.params.put("vendor", vendor);
        this.params.put("format", format);
        this.params.put("version", version);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
