package com.torsalix.bbinstant.analytics.events;

import com.torsalix.bbinstant.analytics2.CommonPayload;
import com.torsalix.bbinstant.analytics2.SchemaInfo;

/**
 * Base for all events. Every event is marked with the screen_views schema whatever its group.
 */
public class BaseEvent implements Event {
    protected c.d.a.a.i.c_2 subject = new c.d.a.a.i.c_2();
    protected CommonPayload commonPayload;

    protected BaseEvent() {
        // Starts with an all-empty payload so subject always has a payload object, even before
        // setPayload is called.
        this.commonPayload = new CommonPayload();
        SchemaInfo screenViewSchemaInfo = new SchemaInfo("screen_views", "com.torsalix", "jsonschema", "1-0-0");
        subject.a("self", screenViewSchemaInfo.getParams());
        subject.a("description", "shopco screen view events");
    }

    @Override
    public c.d.a.a.h.a build() {
        // Wraps the subject in a self-describing event under the generic self-describing schema.
        c.d.a.a.i.b_2 selfDescribingEvent = new c.d.a.a.i.b_2("iglu:com.snowplowanalytics.self-desc/schema/jsonschema/1-0-0", this.subject);
        return c.d.a.a.h.g_2.e().a(selfDescribingEvent).b();
    }

    /**
     * Stores the payload and adds its map under "appContext". A second call replaces the earlier
     * map.
     */
    public BaseEvent setPayload(CommonPayload commonPayload) {
        this.commonPayload = commonPayload;
        this.subject.a("appContext", this.commonPayload.getParams());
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
    public c.d.a.a.i.c_2 getSubject() {
        return this.subject;
    }
}
