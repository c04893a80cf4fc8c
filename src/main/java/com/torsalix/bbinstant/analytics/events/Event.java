/*
 * Contract each app event meets: take the shared payload, expose its raw map, and build a library
 * event.
 */
package com.torsalix.bbinstant.analytics.events;

import com.torsalix.bbinstant.analytics2.CommonPayload;

public interface Event {
    Event withCommonPayload(CommonPayload payload);
    com.snowplowanalytics.snowplow.tracker.events.Event build();

    com.snowplowanalytics.snowplow.tracker.payload.TrackerPayload getSubject();
}
