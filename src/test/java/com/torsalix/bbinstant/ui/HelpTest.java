package com.torsalix.bbinstant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.solnebex.kapchatsdk.KapchatHelper;
import com.solnebex.kapchatsdk.standin.KapchatBackendStandIn;
import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.ui.help.FAQsActivity;
import com.torsalix.bbinstant.ui.help.VideoInstructionActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The help screen's buttons, the about screen's pages and the offers page with its bridge. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** The page a web view loads, checked to be served by the backend stand-in. */
    private static String served(WebView view) throws Exception {
        String url = Shadows.shadowOf(view).getLastLoadedUrl();
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, page.code());
            return page.body().string();
        }
    }

    /** The web view of the last fragment that this fragment manager holds (the page on top). */
    private static WebView pageOnTop(androidx.fragment.app.FragmentManager fragments) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return (WebView) fragments.getFragments().get(fragments.getFragments().size() - 1).getView();
    }

    @Test
    public void helpButtonsOpenTheirScreens() throws Exception {
        Harness.signIn("9876500020");
        String orderId = Harness.server.recordVend("9876500020", "M101", "A1", 1);
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_help);
        // The mail's subject names the last order once kwik24/v3/orders/last has answered.
        String mail = Harness.await(() -> {
            main.findViewById(R.id.mailus).performClick();
            Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
            String data = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString();
            return data.contains(orderId) ? data : null;
        });
        assertEquals("mailto:support@example.com?subject=Regarding my last order, ID [" + orderId + "]", mail);
        main.findViewById(R.id.callus).performClick();
        assertEquals("tel:" + SettingsCache.getInstance().getSettings().getHelpPhoneNo(),
                Harness.nextStarted(main).getDataString());

        main.findViewById(R.id.faq).performClick();
        Intent faq = Harness.nextStarted(main);
        assertEquals(FAQsActivity.class.getName(), faq.getComponent().getClassName());
        FAQsActivity faqs = Robolectric.buildActivity(FAQsActivity.class, faq).setup().get();
        ViewPager pager = faqs.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(served((WebView) faqs.getSupportFragmentManager().getFragments().get(0).getView()).contains("App FAQ"));
        assertTrue(served(pageOnTop(faqs.getSupportFragmentManager())).contains("Food FAQ"));

        main.findViewById(R.id.app_guide).performClick();
        Intent video = Harness.nextStarted(main);
        assertEquals(VideoInstructionActivity.class.getName(), video.getComponent().getClassName());
        VideoInstructionActivity guide = Robolectric.buildActivity(VideoInstructionActivity.class, video).setup().get();
        assertTrue(served(guide.findViewById(R.id.webview)).contains("How to use the machine"));
    }

    @Test
    public void withoutOrdersTheMailHasNoSubject() throws Exception {
        Harness.signIn("9876500021");
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_help);
        // Time for the last-order lookup to be refused (404: no orders yet).
        Thread.sleep(500);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.mailus).performClick();
        Intent chooser = Harness.nextStarted(main);
        assertEquals("mailto:support@example.com?subject=",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void chatOpensAfterLoginOrToastsOnFailure() throws Exception {
        Harness.signIn("9876500022");
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_help);
        // The chat's login server (no XMPP server is needed: the chat service is only asked to start).
        KapchatBackendStandIn chat = new KapchatBackendStandIn(main.getString(R.string.kapchat_support_key), "bbinstant-aes-16");
        KapchatBackendStandIn other = new KapchatBackendStandIn("another-key", "bbinstant-aes-16");
        try {
            KapchatHelper.baseUrl = chat.baseUrl();
            main.findViewById(R.id.chat_with_us).performClick();
            assertEquals("com.solnebex.kapchatsdk.activity.KapchatScreenActivity",
                    Harness.nextStarted(main).getComponent().getClassName());
            // A login server that knows another support key refuses this app's login.
            KapchatHelper.baseUrl = other.baseUrl();
            main.findViewById(R.id.chat_with_us).performClick();
            assertEquals("Failed to initiate chat, please try again!", Harness.await(ShadowToast::getTextOfLatestToast));
            assertEquals(1, other.requests.size());
        } finally {
            chat.stop();
            other.stop();
        }
    }

    @Test
    public void aboutShowsVersionAndPages() throws Exception {
        Harness.signIn("9876500023");
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_about_us);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.buildVersion)).getText().toString());
        main.findViewById(R.id.terms_of_service).performClick();
        assertTrue(served(pageOnTop(main.currentFragment().getChildFragmentManager())).contains("Terms of service"));
        main.findViewById(R.id.privacy_policy).performClick();
        assertTrue(served(pageOnTop(main.currentFragment().getChildFragmentManager())).contains("Privacy policy"));
    }

    @Test
    public void offersLoadSettingsPageWithBridge() throws Exception {
        Harness.signIn("9876500024");
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_offers);
        WebView page = main.findViewById(R.id.webview);
        assertEquals(SettingsCache.getInstance().getSettings().getOffersUrl(), Shadows.shadowOf(page).getLastLoadedUrl());
        assertTrue(served(page).contains("10% cashback with Paytm"));
        ((com.torsalix.bbinstant.ui.offers.ToastJsInterface) Shadows.shadowOf(page).getJavascriptInterface("JavaScriptInterface")).toast();
        assertEquals("Tosty toast", ShadowToast.getTextOfLatestToast());
    }
}
