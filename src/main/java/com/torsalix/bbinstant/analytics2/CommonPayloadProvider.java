/*
 * Supplies the shared context payload that Tracker.track attaches to each event.
 */
package com.torsalix.bbinstant.analytics2;

public interface CommonPayloadProvider {
    public CommonPayload getCommonPayload();
}
