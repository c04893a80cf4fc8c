/*
 * Base for all app events. The constructor starts a payload map with the schema reference and a
 * description, and each subclass adds a data entry. The common payload is added as appContext just
 * before build. build wraps the whole map in a self-describing JSON under the self-desc meta
 * schema and turns it into a library SelfDescribing event.
 */
package com.torsalix.bbinstant.analytics.events;

import com.torsalix.bbinstant.analytics2.CommonPayload;
import com.torsalix.bbinstant.analytics2.SchemaInfo;

public class BaseEvent implements Event {
    /**
     * Shared with subclasses, whose buildData adds the data entry to this map.
     */
    protected com.snowplowanalytics.snowplow.tracker.payload.TrackerPayload subject = new com.snowplowanalytics.snowplow.tracker.payload.TrackerPayload();
    protected CommonPayload commonPayload;

    protected BaseEvent() {
        this.commonPayload = new CommonPayload();
        SchemaInfo screenViewSchemaInfo = new SchemaInfo("screen_views", "com.torsalix", "jsonschema", "1-0-0");
        subject.add("self", screenViewSchemaInfo.getParams());
        subject.add("description", "shopco screen view events");
    }

    @Override
    public com.snowplowanalytics.snowplow.tracker.events.Event build() {
        com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson selfDescribingEvent = new com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson("iglu:com.snowplowanalytics.self-desc/schema/jsonschema/1-0-0", this.subject);
        return com.snowplowanalytics.snowplow.tracker.events.SelfDescribing.builder().eventData(selfDescribingEvent).build();
    }

    /**
     * Replaces the stored payload and adds its params map under appContext, returning this for
     * chaining.
     */
    public BaseEvent setPayload(CommonPayload commonPayload) {
        this.commonPayload = commonPayload;
        this.subject.add("appContext", this.commonPayload.getParams());
        return this;
    }

    /**
     * fill the common payload receiving from CommonPayloadProvider
     */
    @Override
    public Event withCommonPayload(CommonPayload commonPayload) {
        setPayload(commonPayload);
        return this;
    }

    @Override
    public com.snowplowanalytics.snowplow.tracker.payload.TrackerPayload getSubject() {
        return this.subject;
    }
}
