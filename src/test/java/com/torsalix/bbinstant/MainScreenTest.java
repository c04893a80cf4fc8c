package com.torsalix.bbinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.kwik1.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.torsalix.bbinstant.core.settings.api.SettingsRepository;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.aboutus.AboutUsFragment;
import com.torsalix.bbinstant.ui.common.QRScanActivity;
import com.torsalix.bbinstant.ui.feedback.NewFeedbackActivity;
import com.torsalix.bbinstant.ui.help.HelpFragment;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.machine.MachineFragment;
import com.torsalix.bbinstant.ui.offers.FragmentOffers;
import com.torsalix.bbinstant.ui.order.history.HistoryFragment;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.torsalix.bbinstant.ui.referral.FragmentReferral;
import com.torsalix.bbinstant.ui.showcase.FragmentMachineScreen;

import java.time.Duration;
import retrofit2.adapter.rxjava2.HttpException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in user: its drawer, bottom bar, deep links, blocked navigation and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<BBInstantActivity> controller;
    private BBInstantActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.signIn("9876500021");
    }

    private void start(Bundle extras) {
        Intent intent = new Intent(App.getInstance(), BBInstantActivity.class);
        if (extras != null) {
            intent.putExtra("extras", extras);
        }
        controller = Robolectric.buildActivity(BBInstantActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The screen shown, once its view exists. */
    private Class<?> shown() throws Exception {
        return Harness.await(() -> activity.currentFragment() != null && activity.currentFragment().getView() != null
                ? activity.currentFragment().getClass() : null);
    }

    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Bundle link(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        start(null);
        assertEquals(MachineFragment.class, shown());
        int[] items = {R.id.nav_payments, R.id.nav_order_history, R.id.nav_offers, R.id.nav_referral,
                R.id.nav_help, R.id.nav_about_us, R.id.nav_home};
        Class<?>[] screens = {PaymentFragment.class, HistoryFragment.class, FragmentOffers.class,
                FragmentReferral.class, HelpFragment.class, AboutUsFragment.class, MachineFragment.class};
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertEquals(screens[i], shown());
            assertTrue(drawer.getMenu().findItem(items[i]).isChecked());
        }
        drawer(R.id.nav_feedback);
        assertEquals(NewFeedbackActivity.class.getName(), Harness.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void bottomBarOpensItsScreens() throws Exception {
        start(null);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav);
        int[] items = {R.id.nav_payments, R.id.nav_order_history, R.id.nav_offers, R.id.nav_help, R.id.nav_home};
        Class<?>[] screens = {PaymentFragment.class, HistoryFragment.class, FragmentOffers.class,
                HelpFragment.class, MachineFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(screens[i], shown());
            assertEquals(items[i], bar.getSelectedItemId());
        }
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        start(link("deeplink", "machineFragment", "action", "showcase"));
        assertEquals(FragmentMachineScreen.class, shown());
        start(link("deeplink", "Offers", "url", Harness.server.baseUrl() + "offers/push"));
        assertEquals(FragmentOffers.class, shown());
        WebView page = activity.findViewById(R.id.webview);
        assertEquals(Harness.server.baseUrl() + "offers/push", Shadows.shadowOf(page).getLastLoadedUrl());
        start(link("deeplink", "help", "data", "order 1"));
        assertEquals(HelpFragment.class, shown());
        start(link("deeplink", "payment"));
        assertEquals(PaymentFragment.class, shown());
        start(link("deeplink", "machineFragment", "action", "scanQr"));
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        // A link that comes to the running screen.
        controller.newIntent(new Intent().putExtra("extras", link("deeplink", "help")));
        assertEquals(HelpFragment.class, shown());
    }

    @Test
    public void blockedNavigationLetsOnlyTheMachineScreenIn() throws Exception {
        start(null);
        drawer(R.id.nav_help);
        ((NavigationFragment) Harness.await(() -> activity.currentFragment() instanceof HelpFragment
                ? activity.currentFragment() : null)).lockNavigation();
        drawer(R.id.nav_payments);
        TextView message = Harness.await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals(activity.getString(R.string.navigation_block_message), message.getText().toString());
        assertEquals(HelpFragment.class, shown());
        drawer(R.id.nav_feedback);
        Harness.await(() -> true);
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(activity, NewFeedbackActivity.class), i.getComponent());
        }
        drawer(R.id.nav_home);
        assertEquals(MachineFragment.class, shown());
        ((NavigationFragment) activity.currentFragment()).unlockNavigation();
        drawer(R.id.nav_payments);
        assertEquals(PaymentFragment.class, shown());
    }

    /** Ends the drawer's slide, as the frames drawn in the next second would. */
    private static void settle(DrawerLayout drawer) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDrawerThenTwiceExits() throws Exception {
        start(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.openDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowToast.showedToast("Please click Back again to exit"));
        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast("Please click Back again to exit"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRetried() throws Exception {
        String old = ClientCredentials.getInstance().getToken();
        Harness.server.expireTokens();
        assertNotNull(new SettingsRepository().fetchSettings().blockingFirst());
        assertNotEquals(old, ClientCredentials.getInstance().getToken());
    }

    @Test
    public void refusedClientCredentialsEndTheRenewal() throws Exception {
        UserEntity user = UserCache.getInstance().getUser();
        user.getUser().setClientSecret("wrong");
        UserCache.getInstance().saveUser(user);
        Harness.server.expireTokens();
        try {
            new SettingsRepository().fetchSettings().blockingFirst();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }
}
