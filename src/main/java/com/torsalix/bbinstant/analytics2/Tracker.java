/*
 * Wraps one process-wide library tracker. initialize, or init with a fixed namespace and app id,
 * closes any previous library tracker. It then builds an emitter aimed at the configured
 * collector, a device subject and the tracker settings, installs them, marks the class initialized
 * and hands the payload provider to the shared instance. getInstance throws until that has
 * happened. track then sets the collector address, security and POST on the running emitter again,
 * fills the event's common payload from the provider and sends the built self-describing event.
 */
package com.torsalix.bbinstant.analytics2;

import android.content.Context;
import android.net.Uri;

import com.snowplowanalytics.snowplow.tracker.Subject;
import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Tracker.TrackerBuilder;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity;

import com.torsalix.bbinstant.analytics.events.Event;

public class Tracker {
    /**
     * Shared instance, created by getInstance on its first call after initialization.
     */
    private static Tracker tracker;
    /**
     * Set only near the end of initialize, after the library tracker is installed; until then
     * getInstance throws.
     */
    private static boolean initialized;

    /**
     * Assigned only by initialize on the shared instance; track calls it for every event, so it
     * must be set before tracking.
     */
    private CommonPayloadProvider payloadProvider;

    public Tracker() {}

    public static Tracker getInstance() {
        if (!initialized) {
            throw new IllegalStateException("call init() before calling get()");
        }

        if (tracker == null) {
            tracker = new Tracker();
        }

        return tracker;
    }

    public static void init(Context context, CommonPayloadProvider payloadProvider) {
        initialize(context, "ShopCoApp", "YOUR_APP_ID", payloadProvider);
    }

    /**
     * @param namespace : namespace passed to the tracker builder
     * @param appId : app ID passed to the tracker builder
     */
    public static void initialize(Context context, String namespace, String appId, CommonPayloadProvider payloadProvider) {
        // Closes any library tracker from an earlier call before a new one is built and installed.
        com.snowplowanalytics.snowplow.tracker.Tracker.close();

        Emitter.EmitterBuilder emitterBuilder = new Emitter.EmitterBuilder(collector().getEncodedAuthority(), context.getApplicationContext());
        // The tracker starts the emitter at once, and a running emitter ignores a new address, so
        // the address is given here and not only in track.
        emitterBuilder.security(collectorSecurity());
        // Send results go to EmitterListener, which ignores them.
        emitterBuilder.callback(new EmitterListener());
        Emitter emitter = emitterBuilder.build();

        Subject.SubjectBuilder subjectBuilder = new Subject.SubjectBuilder();
        subjectBuilder.context(context.getApplicationContext());
        Subject subject = subjectBuilder.build();

        TrackerBuilder trackerBuilder = new TrackerBuilder(emitter, namespace, appId, context.getApplicationContext());
        trackerBuilder.level(com.snowplowanalytics.snowplow.tracker.utils.LogLevel.VERBOSE);
        trackerBuilder.base64(Boolean.FALSE);
        trackerBuilder.platform(com.snowplowanalytics.snowplow.tracker.DevicePlatforms.Mobile);
        trackerBuilder.subject(subject);
        trackerBuilder.threadCount(20);
        trackerBuilder.sessionContext(true);
        trackerBuilder.mobileContext(Boolean.TRUE);
        trackerBuilder.geoLocationContext(Boolean.TRUE);
        trackerBuilder.applicationCrash(Boolean.TRUE);
        trackerBuilder.lifecycleEvents(Boolean.TRUE);
        trackerBuilder.foregroundTimeout(60L);
        trackerBuilder.backgroundTimeout(30L);
        com.snowplowanalytics.snowplow.tracker.Tracker.init(trackerBuilder.build());
        // initialized must be true before getInstance runs on the next line, or it would throw.
        initialized = true;
        getInstance().payloadProvider = payloadProvider;
    }

    public void track(Event event) {
        // Sets address, security and POST on the emitter before every send, reading the system
        // property again each time.
        Emitter emitter = com.snowplowanalytics.snowplow.tracker.Tracker.instance().getEmitter();
        emitter.setEmitterUri(collector().getEncodedAuthority());
        emitter.setRequestSecurity(collectorSecurity());
        emitter.setHttpMethod(com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod.POST);

        com.snowplowanalytics.snowplow.tracker.Tracker snowplowTracker = com.snowplowanalytics.snowplow.tracker.Tracker.instance();
        // The payload is attached before build because build wraps the subject map, which must
        // already hold appContext.
        event.withCommonPayload(payloadProvider.getCommonPayload());
        snowplowTracker.track(event.build());
        event.getSubject().toString();
    }

    /**
     * The collector's address: the system property bbinstant.analytics.collector (scheme, host and
     * port), the given host by default. The emitter takes its host and port.
     */
    private static Uri collector() {
        // Reads the property on every call; nothing is cached.
        return Uri.parse(System.getProperty("bbinstant.analytics.collector", "https://analytics-events.example"));
    }

    /** HTTP for an http:// collector address, HTTPS otherwise. */
    private static RequestSecurity collectorSecurity() {
        // A missing scheme gives null, which is not "http", so HTTPS is chosen.
        return "http".equals(collector().getScheme()) ? RequestSecurity.HTTP : RequestSecurity.HTTPS;
    }

    /**
     * Request callback whose two methods do nothing, so send counts are discarded.
     */
    private static class EmitterListener implements com.snowplowanalytics.snowplow.tracker.emitter.RequestCallback {
        @Override
        public void onSuccess(int successCount) {
        }

        @Override
        public void onFailure(int successCount, int failureCount) {
        }
    }
}
