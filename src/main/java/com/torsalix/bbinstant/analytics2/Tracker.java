package com.torsalix.bbinstant.analytics2;

import android.content.Context;

import c.d.a.a.e_2;
import c.d.a.a.f_2;
import c.d.a.a.g.g_2;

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
        f_2.e();

        // The application context is used so the tracker does not hold on to an activity.
        c.d.a.a.b_2.d_2 configurationBuilder = new c.d.a.a.b_2.d_2("", context.getApplicationContext());
        configurationBuilder.a(new EmitterListener());
        c.d.a.a.b_2 networkConfig = configurationBuilder.a();

        e_2.b_2 emitterBuilder = new e_2.b_2();
        emitterBuilder.a(context.getApplicationContext());
        e_2 emitter = emitterBuilder.a();

        f_2.c_2 trackerConfigBuilder = new f_2.c_2(networkConfig, namespace, appId, context.getApplicationContext());
        trackerConfigBuilder.a(c.d.a.a.l.b_2.VERBOSE);
        trackerConfigBuilder.b(Boolean.FALSE);
        trackerConfigBuilder.a(c.d.a.a.a.Mobile);
        trackerConfigBuilder.a(emitter);
        trackerConfigBuilder.a(20);
        trackerConfigBuilder.a(true);
        trackerConfigBuilder.e(Boolean.TRUE);
        trackerConfigBuilder.c(Boolean.TRUE);
        trackerConfigBuilder.a(Boolean.TRUE);
        trackerConfigBuilder.d(Boolean.TRUE);
        trackerConfigBuilder.b(60L);
        trackerConfigBuilder.a(30L);
        f_2.b(trackerConfigBuilder.a());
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
        c.d.a.a.b_2 configuration = f_2.f().b();
        configuration.a("analytics-events.example");
        configuration.a(g_2.HTTPS);
        configuration.a(c.d.a.a.g.c_2.POST);

        f_2 tracker = f_2.f();
        // Fails if initialize was given a null provider.
        event.withCommonPayload(payloadProvider.getCommonPayload());
        c.d.a.a.h.a payload = event.build();
        tracker.a(payload);
        event.getSubject().toString();
    }

    private static class EmitterListener implements c.d.a.a.g.e_2 {
        @Override
        public void a(int successCount) {
            String feedback = "Emitter Send Success:\n" +
                              " - Events sent: " + successCount + "\n";
        }

        @Override
        public void a(int successCount, int failureCount) {
            String feedback = "Emitter Send Failure:\n" +
                              " - Events sent: " + successCount + "\n" +
                              " - Events failed: " + failureCount + "\n";
        }
    }
}
