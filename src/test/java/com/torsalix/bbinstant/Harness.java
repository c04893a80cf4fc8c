package com.torsalix.bbinstant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.torsalix.bbinstant.core.auth.AuthRepository;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.location.repository.LocationRepository;
import com.torsalix.bbinstant.core.settings.api.SettingsRepository;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.login.repository.LoginRepository;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Shadows;

import server.BackendServer;

/**
 * What the app's tests share: the backend stand-in (one per test run, with the app's API host
 * pointed at it before the app's network code loads), a reset of the app's singletons between tests
 * as a new process would have, and a wait for work the app does on background threads.
 */
public final class Harness {
    public static final BackendServer server;

    static {
        try {
            server = BackendServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("bbinstant.api.host", "127.0.0.1:" + server.port() + "/");
        System.setProperty("bbinstant.analytics.collector", server.baseUrl());
        System.setProperty("lansaro.fingerprint.ipEchoUrl", "https://127.0.0.1:" + server.port() + "/my-ip");
    }

    private static final String[] SINGLETONS = {
        "storage.SharedPrefs", "storage.ClientCredentials", "storage.UserCache", "storage.LocationCache",
        "storage.SettingsCache", "storage.WalletPrefs", "payments.model.WalletManager", "core.offers.OfferRepository",
        "core.payments.model.PaymentStateManager", "common.PopupManager", "common.network.ServiceFactory",
        "socket.SocketClient", "wifi.WifiConnector", "analytics.tracking.RequestBuilder",
        "socket.ReplyBus", "socket.ConnectionStateBus", "common.device.ble.BleCommandCache"};

    private Harness() { }

    /**
     * Forgets the app's singletons, so each test starts on the application Robolectric made for it,
     * and installs the manifest's image loader provider, as the platform does at start and
     * Robolectric does not. The device has no Play services: the pay-later SDK's advertising-id
     * lookup finds no service to bind.
     */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName("com.torsalix.bbinstant." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Shadows.shadowOf(App.getInstance()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * A returning user's state, as the login screens leave it (they have their own tests): the user
     * registered with the OTP the backend issued, the user, secret and token stored, the settings
     * and locations cached (the first 4 as recent), the walkthrough and the legacy migration done.
     */
    public static UserEntity signIn(String phone) throws Exception {
        String appToken = "Bearer " + App.getInstance().getString(com.app.kwik1.R.string.long_live_token);
        LoginRepository login = new LoginRepository();
        login.sendOtp(appToken, phone).blockingFirst();
        JsonObject user = new JsonObject();
        user.addProperty("phoneNo", phone);
        user.addProperty("otp", server.lastOtp(phone));
        JsonObject body = new JsonObject();
        body.add("user", user);
        UserEntity entity = login.registerUser(appToken, body).blockingFirst();
        UserCache.getInstance().saveUser(entity);
        ClientCredentials.getInstance().setSecret(entity.getUser().getClientSecret());
        String basic = entity.getUser().getClientId() + ":" + entity.getUser().getClientSecret();
        ClientCredentials.getInstance().setToken(new AuthRepository().requestToken("Basic "
                + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP)).blockingFirst().getAccessToken());
        SettingsCache.getInstance().saveSettings(new SettingsRepository().fetchSettings().blockingFirst());
        List<Location> locations = new LocationRepository().fetchLocations().blockingFirst();
        LocationCache.getInstance().saveAllLocations(locations);
        LocationCache.getInstance().setRecentLocations(locations.subList(0, Math.min(4, locations.size())));
        SharedPrefs.getInstance().putBoolean("walkThroughShown", true);
        SharedPrefs.getInstance().putBoolean("isMigrated", true);
        return entity;
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * The main screen of a signed-in user, with the screen of this drawer item opened. It is started
     * with an empty "extras" bundle (a link without a command), so the home screen's machine work
     * (location permission request, trays) does not run first and start activities of its own.
     */
    public static com.torsalix.bbinstant.ui.BBInstantActivity openFromDrawer(int itemId) {
        com.torsalix.bbinstant.ui.BBInstantActivity main = org.robolectric.Robolectric
                .buildActivity(com.torsalix.bbinstant.ui.BBInstantActivity.class,
                        new Intent().putExtra("extras", new android.os.Bundle())).setup().get();
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                main.findViewById(com.app.kwik1.R.id.nav_view)).getMenu().findItem(itemId));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        return await(() -> Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
