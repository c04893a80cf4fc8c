package com.torsalix.bbinstant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.landing.SplashActivity;
import com.torsalix.bbinstant.ui.login.LoginActivity;
import com.torsalix.bbinstant.ui.walkthrough.OnBoardingActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's three routes, on prefs the test sets, and its scan button's deep link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    private String routeOf(boolean walkThroughShown, String token) throws Exception {
        // A returning user's prefs: the one-time legacy migration has already run and left a list
        // of recent locations.
        SharedPrefs.getInstance().putBoolean("isMigrated", true);
        LocationCache.getInstance().setRecentLocations(new ArrayList<>());
        SharedPrefs.getInstance().putBoolean("walkThroughShown", walkThroughShown);
        ClientCredentials.getInstance().setToken(token);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Harness.nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void firstRunOpensOnboarding() throws Exception {
        assertEquals(OnBoardingActivity.class.getName(), routeOf(false, null));
    }

    @Test
    public void savedTokenOpensMainScreen() throws Exception {
        Harness.signIn("9876500001");
        assertEquals(BBInstantActivity.class.getName(), routeOf(true, ClientCredentials.getInstance().getToken()));
    }

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), routeOf(true, null));
    }

    @Test
    public void scanButtonDeepLinksToQrScan() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_scan).performClick();
        Intent intent = Harness.nextStarted(splash);
        while (!BBInstantActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = Harness.nextStarted(splash);
        }
        Bundle extras = intent.getBundleExtra("extras");
        assertEquals("machineFragment", extras.getString("deeplink"));
        assertEquals("scanQr", extras.getString("action"));
    }
}
