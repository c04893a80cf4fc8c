/*
 * Application entry point that installs multidex, keeps a static handle to itself, and sets up the
 * analytics, push, error-handling and crash-reporting libraries at startup. When the whole process
 * moves to the background, it closes the socket client and forgets the Wi-Fi connection. It also
 * holds a per-session random id.
 */
package com.torsalix.bbinstant;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.torsalix.bbinstant.analytics.MoEngageHelper;
import com.torsalix.bbinstant.analytics.tracking.RequestBuilder;
import com.torsalix.bbinstant.analytics2.Tracker;
import com.torsalix.bbinstant.socket.SocketClient;
import com.torsalix.bbinstant.wifi.WifiConnector;
import com.torsalix.bbinstant.rx.RxUtils;
import com.crashlytics.android.Crashlytics;
import com.moengage.pushbase.push.MoEPushCallBacks;
import com.lansaro.android.zeroClickSdk.Simpl;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

public class App extends Application implements LifecycleObserver {

    private static App instance;
    private String sessionId;

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {

        return instance;
    }

    public void refreshSessionId() {
        sessionId = String.valueOf(UUID.randomUUID());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public Context getAppContext() {
        return this.getApplicationContext();
    }

    /**
     * Gives an empty string until refreshSessionId is first called; each later refresh replaces
     * the id with a new random UUID.
     */
    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering with the process lifecycle rather than an activity makes ON_STOP fire only
        // when the app as a whole leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        instance = this;

        Simpl.init(this);
        Tracker.init(this, RequestBuilder.getInstance());
        MoEngageHelper.initMoEngage();
        MoEPushCallBacks.getInstance().setOnMoEPushNavigationAction(new MoEngageHelper.DeepLinkNavigationAction());

        RxUtils.installErrorHandler();

        Fabric.with(this, new Crashlytics());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        SocketClient.getInstance().close();
        WifiConnector.getInstance().forget();
    }
}
