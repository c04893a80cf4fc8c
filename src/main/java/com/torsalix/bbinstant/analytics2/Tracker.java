package com.torsalix.bbinstant.analytics2;

import android.content.Context;
import android.net.Uri;

import com.snowplowanalytics.snowplow.tracker.Subject;
import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Tracker.TrackerBuilder;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity;

import com.torsalix.bbinstant.analytics.events.Event;

/**
 * Singleton wrapper around the analytics tracker. One of the initialize methods must run before
 * getInstance.
 */
public class Tracker {
    private static Tracker tracker;
    private static boolean initialized;

    private CommonPayloadProvider payloadProvider;

    public Tracker() {}

    /**
     * Throws until initialize has set the flag, so no code can get a tracker with no payload
     * provider.
     */
    public static Tracker getInstance() {
        if (!initialized) {
            throw new IllegalStateException("call init() before calling get()");
        }

        if (tracker == null) {
            tracker = new Tracker();
        }

        return tracker;
    }

    /**
     * Shortcut that initializes with a fixed namespace and app ID.
     */
    public static void init2(Context context, CommonPayloadProvider payloadProvider) {
        initialize(context, "ShopCoApp", "YOUR_APP_ID", payloadProvider);
    }

    /**
     * @param namespace : namespace passed to the tracker builder
     * @param appId : app ID passed to the tracker builder
     */
    public static void initialize(Context context, String namespace, String appId, CommonPayloadProvider payloadProvider) {
        // Runs before the new configuration is built and registered below.
        com.snowplowanalytics.snowplow.tracker.Tracker.close();

        // The application context is used so the tracker does not hold on to an activity.
        Emitter.EmitterBuilder configurationBuilder = new Emitter.EmitterBuilder(collector().getEncodedAuthority(), context.getApplicationContext());
        // The tracker starts the emitter at once, and a running emitter ignores a new address, so
        // the address is given here and not only in track.
        configurationBuilder.security(collectorSecurity());
        configurationBuilder.callback(new EmitterListener());
        Emitter networkConfig = configurationBuilder.build();

        Subject.SubjectBuilder emitterBuilder = new Subject.SubjectBuilder();
        emitterBuilder.context(context.getApplicationContext());
        Subject emitter = emitterBuilder.build();

        TrackerBuilder trackerConfigBuilder = new TrackerBuilder(networkConfig, namespace, appId, context.getApplicationContext());
        trackerConfigBuilder.level(com.snowplowanalytics.snowplow.tracker.utils.LogLevel.VERBOSE);
        trackerConfigBuilder.base64(Boolean.FALSE);
        trackerConfigBuilder.platform(com.snowplowanalytics.snowplow.tracker.DevicePlatforms.Mobile);
        trackerConfigBuilder.subject(emitter);
        trackerConfigBuilder.threadCount(20);
        trackerConfigBuilder.sessionContext(true);
        trackerConfigBuilder.mobileContext(Boolean.TRUE);
        trackerConfigBuilder.geoLocationContext(Boolean.TRUE);
        trackerConfigBuilder.applicationCrash(Boolean.TRUE);
        trackerConfigBuilder.lifecycleEvents(Boolean.TRUE);
        trackerConfigBuilder.foregroundTimeout(60L);
        trackerConfigBuilder.backgroundTimeout(30L);
        com.snowplowanalytics.snowplow.tracker.Tracker.init(trackerConfigBuilder.build());
        // The flag must be set before getInstance, which throws otherwise. The instance then keeps
        // the provider for later track calls.
        initialized = true;
        getInstance().payloadProvider = payloadProvider;
    }

    /**
     * Resets the endpoint, scheme and method on every call, then attaches a fresh common payload
     * just before the event is built.
     */
    public void track(Event event) {
        Emitter configuration = com.snowplowanalytics.snowplow.tracker.Tracker.instance().getEmitter();
        configuration.setEmitterUri(collector().getEncodedAuthority());
        configuration.setRequestSecurity(collectorSecurity());
        configuration.setHttpMethod(com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod.POST);

        com.snowplowanalytics.snowplow.tracker.Tracker tracker = com.snowplowanalytics.snowplow.tracker.Tracker.instance();
        // Fails if initialize was given a null provider.
        event.withCommonPayload(payloadProvider.getCommonPayload());
        com.snowplowanalytics.snowplow.tracker.events.Event payload = event.build();
        tracker.track(payload);
        event.getSubject().toString();
    }

    /**
     * The collector's address: the system property bbinstant.analytics.collector (scheme, host and
     * port), the given host by default. The emitter takes its host and port.
     */
    private static Uri collector() {
        return Uri.parse(System.getProperty("bbinstant.analytics.collector", "https://analytics-events.example"));
    }

    /** HTTP for an http:// collector address, HTTPS otherwise. */
    private static RequestSecurity collectorSecurity() {
        return "http".equals(collector().getScheme()) ? RequestSecurity.HTTP : RequestSecurity.HTTPS;
    }

    private static class EmitterListener implements com.snowplowanalytics.snowplow.tracker.emitter.RequestCallback {
        @Override
        public void onSuccess(int successCount) {
            String feedback = "Emitter Send Success:\n" +
                              " - Events sent: " + successCount + "\n";
        }

        @Override
        public void onFailure(int successCount, int failureCount) {
            String feedback = "Emitter Send Failure:\n" +
                              " - Events sent: " + successCount + "\n" +
                              " - Events failed: " + failureCount + "\n";
        }
    }
}
