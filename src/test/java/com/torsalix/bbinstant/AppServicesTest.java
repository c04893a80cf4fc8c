package com.torsalix.bbinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.moengage.pushbase.push.PushMessageListener;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.socket.SocketClient;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.landing.SplashActivity;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.offers.FragmentOffers;
import com.torsalix.bbinstant.wifi.WifiConnector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's services: analytics events to the collector stand-in, a push's deep link, the legacy
 * prefs migration, the Wi-Fi join, and what the app does in the background and with late Rx errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /** The collector's address is read when the app starts, so the stand-in runs before that. */
    @BeforeClass
    public static void startServers() {
        Harness.server.port();
    }

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // A device on Wi-Fi (the tracker's mobile context reads the network's type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** The data of the first event of this name that reached the collector stand-in. */
    private static JsonObject collected(String eventName) {
        for (JsonObject event : Harness.server.collector.events()) {
            JsonObject data = JsonParser.parseString(event.get("ue_pr").getAsString()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("data");
            if (eventName.equals(data.getAsJsonObject("data").get("event_name").getAsString())) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void splashEventReachesCollectorWithCommonPayload() throws Exception {
        UserEntity user = Harness.signIn("9876500011");
        Robolectric.buildActivity(SplashActivity.class).setup();
        JsonObject appContext = Harness.await(() -> collected("splash")).getAsJsonObject("appContext");
        assertEquals("9876500011", appContext.get("mobile_number").getAsString());
        assertEquals(user.getUser().getClientId(), appContext.get("user_id").getAsString());
        assertEquals(App.getInstance().getSessionId(), appContext.get("uuid").getAsString());
    }

    @Test
    public void pushWebUrlOpensOffers() throws Exception {
        Harness.signIn("9876500012");
        // A push without a web URL opens nothing.
        new PushMessageListener().onHandleRedirection(new Bundle());
        assertNull(Shadows.shadowOf(App.getInstance()).getNextStartedActivity());
        Bundle push = new Bundle();
        push.putString("gcm_webUrl", Harness.server.baseUrl() + "pages/offers.html");
        new PushMessageListener().onHandleRedirection(push);
        BBInstantActivity main = Robolectric.buildActivity(BBInstantActivity.class,
                Shadows.shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        assertTrue(main.currentFragment() instanceof FragmentOffers);
        WebView page = main.currentFragment().getView().findViewById(com.app.kwik1.R.id.webview);
        assertEquals(Harness.server.baseUrl() + "pages/offers.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** What the old app version left: its prefs file with a signed-in user, and its recent locations. */
    private static SharedPreferences legacyPrefs(String clientId, String secret, String token, String phone) {
        SharedPreferences legacy = App.getInstance().getSharedPreferences("com.app.kwik", Context.MODE_PRIVATE);
        legacy.edit().putString("kwi_cs", secret).putString("kw_token", token).putString("kw_id", clientId)
                .putString("kwphone", phone).putString("kw_email", "asha@example.com").putString("kw_fname", "Asha")
                .putString("kw_lname", "Rani").putString("kw_referal_code", "ASHA10").commit();
        return legacy;
    }

    @Test
    public void legacyPrefsMigratedOnceThenMainScreen() throws Exception {
        UserEntity signedIn = Harness.signIn("9876500014");
        String clientId = signedIn.getUser().getClientId();
        String token = ClientCredentials.getInstance().getToken();
        List<Location> recent = LocationCache.getInstance().getRecentLocations().subList(0, 2);
        // An update from the old version: only the walkthrough flag is in the default prefs.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().clear()
                .putBoolean("walkThroughShown", true).commit();
        SharedPreferences legacy = legacyPrefs(clientId, signedIn.getUser().getClientSecret(), token, "9876500014");
        App.getInstance().getSharedPreferences("search_history_preference", Context.MODE_PRIVATE).edit()
                .putString("last_four_locations", new Gson().toJson(recent)).commit();
        Harness.reset();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(BBInstantActivity.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
        assertEquals(token, ClientCredentials.getInstance().getToken());
        assertEquals(clientId, UserCache.getInstance().getUser().getUser().getClientId());
        assertEquals("9876500014", UserCache.getInstance().getUser().getUser().getPhoneNo());
        assertEquals("Asha", UserCache.getInstance().getUser().getUser().getFirstName());
        assertEquals(recent.get(1).getId(), LocationCache.getInstance().getRecentLocations().get(1).getId());
        assertTrue(legacy.getAll().isEmpty());

        // Once only: old prefs that show up again are not copied over the migrated user.
        legacyPrefs("U0", "secret0", "token0", "9876500099");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(token, ClientCredentials.getInstance().getToken());
        assertEquals(clientId, UserCache.getInstance().getUser().getUser().getClientId());
    }

    @Test
    public void backgroundClosesSocketAndForgetsWifi() throws Exception {
        BlockingQueue<Integer> closes = new LinkedBlockingQueue<>();
        MockWebServer machine = new MockWebServer();
        machine.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closes.add(code);
                webSocket.close(code, null);
            }
        }));
        machine.start();
        SocketClient.getInstance().connect("ws://127.0.0.1:" + machine.getPort() + "/");
        assertTrue(WifiConnector.getInstance().connectBlocking("Kiosk_Free_Wifi", "", "[ESS]"));
        WifiManager wifi = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, wifi.getConfiguredNetworks().size());

        // Android starts the lifecycle provider the manifest declares with the process; Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, App.getInstance().getPackageManager()
                .getProviderInfo(new ComponentName(App.getInstance(), ProcessLifecycleOwnerInitializer.class), 0).authority);
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(1000), closes.poll(5, TimeUnit.SECONDS));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        machine.shutdown();
    }

    /** Joining a machine's Wi-Fi from another one: only the new network counts, and its broadcast doesn't hold the main thread. */
    @Test
    public void wifiJoinWaitsForTheNewNetwork() throws Exception {
        WifiManager wifi = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiConnector connector = WifiConnector.getInstance();
        assertTrue(connector.connectBlocking("BBI_M101", "secret", "WPA/WPA2 PSK"));
        int first = Shadows.shadowOf(wifi).getLastEnabledNetwork().first;
        onNetwork(wifi, first);
        TestObserver<Boolean> joined = connector.connect("BBI_M102", "secret", "WPA/WPA2 PSK").subscribeOn(Schedulers.io()).test();
        Harness.await(() -> Shadows.shadowOf(App.getInstance()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getSimpleName().equals("ConnectedStateReceiver")));
        // Still on the first machine's network: its broadcast is not the join.
        App.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        Thread.sleep(2500);
        joined.assertNoValues();
        int second = Harness.await(() -> Shadows.shadowOf(wifi).getLastEnabledNetwork().first != first
                ? Shadows.shadowOf(wifi).getLastEnabledNetwork().first : null);
        // On the new network: its broadcast is handled at once, and the join ends after the binding's wait.
        onNetwork(wifi, second);
        App.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        long start = System.nanoTime();
        ShadowLooper.idleMainLooper();
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
        joined.awaitCount(1).assertValue(true);
    }

    private static void onNetwork(WifiManager wifi, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setNetworkId(networkId);
        Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** The app's Rx error handler: a late I/O error is dropped, a programming error reaches the thread's handler. */
    @Test
    public void rxErrorHandlerDropsIoErrorsAndPassesOnBugs() {
        BlockingQueue<Throwable> crashes = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            RxJavaPlugins.onError(new UndeliverableException(new IOException("socket closed")));
            assertTrue(crashes.isEmpty());
            IllegalStateException bug = new IllegalStateException("bug");
            RxJavaPlugins.onError(new UndeliverableException(bug));
            assertSame(bug, crashes.poll());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
    }
}
