package com.torsalix.bbinstant.analytics.events;

import com.torsalix.bbinstant.analytics2.CommonPayload;

/**
 * An event gets the common payload before build is called.
 */
public interface Event {
    Event withCommonPayload(CommonPayload payload);
    c.d.a.a.h.a build();

    c.d.a.a.i.c_2 getSubject();
}
