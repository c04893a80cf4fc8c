package com.torsalix.bbinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.payments.activity.CheckoutDialogActivity;
import com.torsalix.bbinstant.core.payments.activity.ZetaSodexoActivity;
import com.torsalix.bbinstant.core.payments.activity.ZetaActivity;
import com.torsalix.bbinstant.core.payments.activity.link.GetEmailFragment;
import com.torsalix.bbinstant.core.payments.activity.link.GetNumberFragment;
import com.torsalix.bbinstant.core.payments.activity.link.LinkPaymentActivity;
import com.torsalix.bbinstant.core.payments.activity.link.OtpFragment;
import com.torsalix.bbinstant.core.payments.repository.Kwik24Repository;
import com.torsalix.bbinstant.core.payments.repository.PaymentRepository;
import com.torsalix.bbinstant.core.payments.repository.PaytmRepository;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.core.payments.repository.ZetaSodexoPaymentRepository;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.core.offers.OfferDetailActivity;
import com.torsalix.bbinstant.ui.payments.LowBalanceAlertSheet;
import com.torsalix.bbinstant.ui.payments.errors.UnRegisterErrorSheet;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.torsalix.bbinstant.ui.payments.list.adapter.PaymentsAdapter;
import com.torsalix.bbinstant.ui.payments.list.items.OtherPaymentItem;
import com.torsalix.bbinstant.ui.payments.list.items.PaymentListItem;
import com.torsalix.bbinstant.ui.payments.wallet.WalletActivity;
import com.torsalix.bbinstant.ui.wallet_history.WalletHistoryActivity;

import in.dortarix.godel.PaymentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment jobs against the backend stand-in, through the app's own classes: the wallet list
 * and its default, linking, a wallet's details (add money, delink, history) and the Sodexo checkout.
 * The billing stand-ins answer unpaid here; the paid cases are tests in their packages.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /** A new user for each test: the backend stand-in keeps its state for the whole run. */
    public static String phone;
    private static int users = 100;
    private static BBInstantActivity main;
    /** The intent that opened the last wallet screen. */
    private static final AtomicReference<Intent> walletStarted = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        beforeEach();
    }

    /** A signed-in user. */
    public static void beforeEach() throws Exception {
        phone = "98765" + (users++) + "09";
        Harness.signIn(phone);
    }

    private static RecyclerView openPayments() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("deeplink", "payment");
        main = Robolectric.buildActivity(BBInstantActivity.class,
                new Intent().putExtra("extras", extras)).setup().get();
        return Harness.await(() -> main.findViewById(R.id.recyclerview));
    }

    /** The row of a payment type once it shows as the given kind of item. */
    private static View row(RecyclerView list, PaymentType type, Class<?> kind) throws Exception {
        PaymentsAdapter adapter = (PaymentsAdapter) list.getAdapter();
        int position = Harness.await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                PaymentListItem item = adapter.getItems().get(i);
                if (kind.isInstance(item) && ((OtherPaymentItem) item).getPaymentType() == type) return i;
            }
            return null;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until a view with this text shows in the activity (snackbars included). */
    public static void shows(Activity activity, String text) throws Exception {
        Harness.await(() -> find(activity.getWindow().getDecorView(), text));
    }

    private static Boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Starts the activity the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type, AtomicReference<Intent> started) throws Exception {
        Intent intent = Harness.nextStarted(from);
        while (!type.getName().equals(intent.getComponent().getClassName())) intent = Harness.nextStarted(from);
        if (started != null) started.set(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    public static void returnResult(Activity caller, Intent started, Activity finished) throws Exception {
        Harness.await(finished::isFinishing);
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Taps the link of the page the WebView shows whose address contains the given word. */
    public static void tapLink(WebView webView, String word) throws Exception {
        String page = Harness.await(() -> Shadows.shadowOf(webView).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        Matcher link = Pattern.compile("href=\"([^\"]*" + word + "[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        String url = new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString();
        navigate(webView, url);
    }

    /** The WebView goes to a new address, as when the user taps a link or submits a form. */
    public static void navigate(WebView webView, String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
    }

    private static void linkPaytm() {
        PaytmRepository paytm = new PaytmRepository();
        paytm.verifyOtp(paytm.requestOtp(phone).blockingFirst(), Harness.server.lastOtp(phone)).blockingFirst();
    }

    /** Taps a checkbox as a user can: only when it takes taps. */
    private static void tap(View row) {
        View box = row.findViewById(R.id.checkbox);
        assertTrue(box.isClickable() && box.isEnabled());
        box.performClick();
    }

    @Test
    public void listSetsDefaultAndEnablesWallet() throws Exception {
        linkPaytm();
        Harness.server.recordVend(phone, "M101", "A1", 1);
        RecyclerView list = openPayments();
        // A due purchase shows first and makes the pay-later wallets ineligible; Simpl's SDK does not approve.
        Harness.await(() -> list.getAdapter().getItemViewType(0) == 7);
        assertEquals("You are not eligible to use LazyPay", ((TextView) row(list, PaymentType.LAZYPAY,
                OtherPaymentItem.DisabledItem.class).findViewById(R.id.error_text)).getText().toString());
        row(list, PaymentType.SIMPL, OtherPaymentItem.DisabledItem.class);
        // The credit wallet is the default, so its box takes no taps.
        assertFalse(row(list, PaymentType.KWIK24CREDIT, OtherPaymentItem.WalletItem.class).findViewById(R.id.checkbox).isClickable());
        tap(row(list, PaymentType.PAYTM, OtherPaymentItem.ActionItem.class));
        shows(main, "Paytm has been set default");
        row(list, PaymentType.PAYTM, OtherPaymentItem.PreselectedItem.class);
        View wallet = row(list, PaymentType.KWIK24CREDIT, OtherPaymentItem.WalletItem.class);
        tap(wallet);
        shows(main, "Wallet has been disabled");
        tap(wallet);
        shows(main, "Wallet has been enabled");
    }

    private LinkPaymentActivity startLink(AtomicReference<Intent> started) throws Exception {
        RecyclerView list = openPayments();
        row(list, PaymentType.PAYTM, OtherPaymentItem.LinkItem.class).findViewById(R.id.btn_link).performClick();
        LinkPaymentActivity link = follow(main, LinkPaymentActivity.class, started);
        View number = page(link, GetNumberFragment.class);
        ((TextView) number.findViewById(R.id.et_phone)).setText(phone);
        number.findViewById(R.id.btn_continue).performClick();
        Harness.await(() -> page(link, OtpFragment.class) != null
                && ((TextView) page(link, OtpFragment.class).findViewById(R.id.text_phone)).getText().length() > 0);
        return link;
    }

    /** The view of a link step once the pager has made it. */
    private static View page(LinkPaymentActivity link, Class<?> step) {
        for (androidx.fragment.app.Fragment f : link.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static void submitOtp(LinkPaymentActivity link, String otp) {
        View page = page(link, OtpFragment.class);
        ((TextView) page.findViewById(R.id.et_otp)).setText(otp);
        page.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void linksPaytmWithPhoneAndOtp() throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        LinkPaymentActivity link = startLink(started);
        submitOtp(link, Harness.server.lastOtp(phone));
        returnResult(main, started.get(), link);
        shows(main, "Paytm has been set default");
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        LinkPaymentActivity link = startLink(null);
        submitOtp(link, "12");
        assertEquals("Invalid OTP", ((TextView) page(link, OtpFragment.class).findViewById(R.id.et_otp)).getError().toString());
        String otp = Harness.server.lastOtp(phone);
        submitOtp(link, otp.equals("0000") ? "1111" : "0000");
        shows(link, "Invalid OTP, Please try again.");
        assertFalse(link.isFinishing());
    }

    /** Opens the link screen for a type, as the list's link button and the unregistered sheet do. */
    private static LinkPaymentActivity link(PaymentType type) {
        return Robolectric.buildActivity(LinkPaymentActivity.class,
                new Intent().putExtra("data", type.getKey())).setup().get();
    }

    /** Continues from the first step and waits for the partner page the link opened. */
    private static WebView continueToPage(LinkPaymentActivity link, Class<? extends Activity> pageType,
                                          AtomicReference<Intent> started) throws Exception {
        View number = page(link, GetNumberFragment.class);
        ((TextView) number.findViewById(R.id.et_phone)).setText(phone);
        number.findViewById(R.id.btn_continue).performClick();
        Activity page = follow(link, pageType, started);
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void linksOtherTypes() throws Exception {
        // LazyPay: the number is the user's own; the OTP goes to it.
        LinkPaymentActivity lazypay = link(PaymentType.LAZYPAY);
        assertEquals(phone, ((TextView) page(lazypay, GetNumberFragment.class).findViewById(R.id.et_phone)).getText().toString());
        page(lazypay, GetNumberFragment.class).findViewById(R.id.btn_continue).performClick();
        Harness.await(() -> Harness.server.lastOtp(phone) != null && lazypay.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        submitOtp(lazypay, Harness.server.lastOtp(phone));
        Harness.await(lazypay::isFinishing);
        assertEquals("lazypay", Shadows.shadowOf(lazypay).getResultIntent().getStringExtra("data"));

        // Employer wallet: the work address from a name and the employer's domain; the OTP goes to it.
        LinkPaymentActivity employer = link(PaymentType.EMPLOYER);
        View email = Harness.await(() -> page(employer, GetEmailFragment.class));
        android.widget.Spinner employers = email.findViewById(R.id.spinner);
        Harness.await(() -> employers.getCount() > 0);
        ((TextView) email.findViewById(R.id.et_phone)).setText("asha");
        email.findViewById(R.id.btn_continue).performClick();
        String otp = Harness.await(() -> Harness.server.lastOtp("asha@example.com"));
        Harness.await(() -> employer.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        submitOtp(employer, otp);
        Harness.await(employer::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(employer).getResultCode());

        // Zeta and Sodexo: the OTP is entered on the partner's page, which the link screen opens.
        for (PaymentType type : new PaymentType[]{PaymentType.ZETA, PaymentType.ZETASODEXO}) {
            LinkPaymentActivity partner = link(type);
            AtomicReference<Intent> started = new AtomicReference<>();
            WebView web = continueToPage(partner, type == PaymentType.ZETA ? ZetaActivity.class : ZetaSodexoActivity.class, started);
            String page = Harness.await(() -> Shadows.shadowOf(web).getLastLoadedUrl());
            // A step between the partner's pages keeps the page open.
            navigate(web, page + "?step=2");
            assertFalse(((Activity) web.getContext()).isFinishing());
            navigate(web, new URL(new URL(page), "success?q=" + Harness.server.lastOtp(phone)).toString());
            returnResult(partner, started.get(), (Activity) web.getContext());
            Harness.await(partner::isFinishing);
            assertEquals(type.getKey(), Shadows.shadowOf(partner).getResultIntent().getStringExtra("data"));
        }

        // The linked wallets' screens: pay-later ones show no balance, the employer's cannot be delinked.
        WalletManager.getInstance().fetchEntity("L1").blockingFirst();
        for (PaymentType type : new PaymentType[]{PaymentType.LAZYPAY, PaymentType.EMPLOYER, PaymentType.ZETA, PaymentType.ZETASODEXO}) {
            WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                    new Intent().putExtra("data", type.getKey())).setup().get();
            boolean payLater = type == PaymentType.LAZYPAY || type == PaymentType.ZETA;
            assertEquals(type.name(), payLater ? View.GONE : View.VISIBLE, wallet.findViewById(R.id.balance_section).getVisibility());
            assertEquals(type.name(), type == PaymentType.EMPLOYER ? 0 : 1, ((ViewGroup) wallet.findViewById(R.id.button_section)).getChildCount());
        }

        // Simpl links through its SDK, which does not approve this user.
        LinkPaymentActivity simpl = link(PaymentType.SIMPL);
        page(simpl, GetNumberFragment.class).findViewById(R.id.btn_continue).performClick();
        shows(simpl, "Something went wrong.");
    }

    private static WalletActivity openWallet(PaymentType type, Class<?> kind) throws Exception {
        RecyclerView list = openPayments();
        View row = row(list, type, kind);
        (type == PaymentType.KWIK24CREDIT ? row.findViewById(R.id.ll_paymen_wallet) : row).performClick();
        return follow(main, WalletActivity.class, walletStarted);
    }

    /** Returns the wallet screen's result to the payment list and waits for the credit wallet's row to show this amount. */
    public static void listShowsBalance(WalletActivity wallet, String amount) throws Exception {
        returnResult(main, walletStarted.get(), wallet);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        Harness.await(() -> {
            try {
                return amount.contentEquals(((TextView) row(list, PaymentType.KWIK24CREDIT, OtherPaymentItem.WalletItem.class)
                        .findViewById(R.id.text_payment_amount)).getText());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Adds money to the credit wallet through the payment page stand-in; returns the wallet screen. */
    public static WalletActivity addMoney(String amount) throws Exception {
        WalletActivity wallet = openWallet(PaymentType.KWIK24CREDIT, OtherPaymentItem.WalletItem.class);
        ((TextView) wallet.findViewById(R.id.et_amount)).setText(amount);
        wallet.findViewById(R.id.btn_addmoney).performClick();
        AtomicReference<Intent> page = new AtomicReference<>();
        PaymentActivity payment = follow(wallet, PaymentActivity.class, page);
        assertEquals(amount, page.get().getStringExtra("amount"));
        returnResult(wallet, page.get(), payment);
        Harness.await(wallet::isFinishing);
        return wallet;
    }

    @Test
    public void addMoneyUnpaidLeavesBalance() throws Exception {
        WalletActivity wallet = addMoney("100");
        shows(wallet, "Something went wrong");
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(wallet).getResultCode());
        assertEquals(0.0, WalletManager.getInstance().observeHandler(PaymentType.KWIK24CREDIT)
                .blockingFirst().getBalanceInfo().getBalance(), 0);

        // A Paytm top-up the Paytm SDK does not pay keeps the screen open for another try.
        linkPaytm();
        WalletActivity paytm = openWallet(PaymentType.PAYTM, OtherPaymentItem.ActionItem.class);
        ((TextView) paytm.findViewById(R.id.et_amount)).setText("abc");
        paytm.findViewById(R.id.btn_addmoney).performClick();
        assertEquals("Please enter amount between 1 - 10000", ((TextView) paytm.findViewById(R.id.et_amount)).getError().toString());
        ((TextView) paytm.findViewById(R.id.et_amount)).setText("60");
        paytm.findViewById(R.id.btn_addmoney).performClick();
        shows(paytm, "Something went wrong.");
        assertFalse(paytm.isFinishing());
    }

    @Test
    public void paytmWalletShowsOfferAndDelinks() throws Exception {
        linkPaytm();
        WalletActivity wallet = openWallet(PaymentType.PAYTM, OtherPaymentItem.ActionItem.class);
        ViewGroup offers = wallet.findViewById(R.id.offers_container);
        Harness.await(() -> offers.getChildCount() > 0);
        offers.getChildAt(0).performClick();
        OfferDetailActivity offer = follow(wallet, OfferDetailActivity.class, null);
        assertEquals("Once per user.", ((TextView) offer.findViewById(R.id.text_tnc)).getText().toString());

        ViewGroup buttons = wallet.findViewById(R.id.button_section);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Delink Paytm wallet?", ((TextView) sheet.findViewById(R.id.text_title)).getText().toString());
        sheet.findViewById(R.id.btn_confirm).performClick();
        returnResult(main, walletStarted.get(), wallet);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wallet).getResultCode());
        row(main.findViewById(R.id.recyclerview), PaymentType.PAYTM, OtherPaymentItem.LinkItem.class);
    }

    @Test
    public void errorSheetsLeadToPayments() throws Exception {
        linkPaytm();
        assertTrue(new PaymentRepository().setDefaultPayment(PaymentType.PAYTM).blockingFirst());
        WalletManager.getInstance().fetchEntity("L1").blockingFirst();
        org.robolectric.android.controller.ActivityController<BBInstantActivity> screen =
                Robolectric.buildActivity(BBInstantActivity.class).setup();
        main = screen.get();
        UnRegisterErrorSheet unregistered = new UnRegisterErrorSheet();
        unregistered.show(main.getSupportFragmentManager(), "error");
        Harness.await(() -> unregistered.getView() != null);
        assertEquals("Your payment method Paytm is expired", ((TextView) unregistered.getView().findViewById(R.id.text_title)).getText().toString());
        TextView link = unregistered.getView().findViewById(R.id.default_item).findViewById(R.id.text_payment_amount);
        assertEquals("LINK", link.getText().toString());
        link.performClick();
        assertEquals("paytm", Harness.nextStarted(main).getStringExtra("data"));

        unregistered.getView().findViewById(R.id.btn_show_other_payments).performClick();
        // CLEAR_TOP and SINGLE_TOP: the running main screen gets the deep link.
        screen.newIntent(Harness.nextStarted(main));
        androidx.fragment.app.Fragment payments = Harness.await(() ->
                main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PaymentFragment
                        ? main.getSupportFragmentManager().findFragmentById(R.id.container) : null);

        // The low-balance sheet: Paytm holds nothing of its minimum, the credit wallet is off.
        LowBalanceAlertSheet low = LowBalanceAlertSheet.getInstance();
        low.show(main.getSupportFragmentManager(), "low");
        Harness.await(() -> low.getView() != null);
        assertEquals("You need \u20b91 more to make this purchase",
                ((TextView) low.getView().findViewById(R.id.text_minimum_more_required)).getText().toString());
        low.getView().findViewById(R.id.btn_show_other_payments).performClick();
        Harness.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != payments);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PaymentFragment);
    }

    @Test
    public void walletHistoryShowsDays() throws Exception {
        addMoney("50");
        new Kwik24Repository().addMoney(30).blockingFirst();
        WalletActivity wallet = openWallet(PaymentType.KWIK24CREDIT, OtherPaymentItem.WalletItem.class);
        ViewGroup buttons = wallet.findViewById(R.id.button_section);
        buttons.findViewById(R.id.wallet_option_item).performClick();
        WalletHistoryActivity history = follow(wallet, WalletHistoryActivity.class, null);
        RecyclerView rows = history.findViewById(R.id.rvWalletHistory);
        // Today's header, then the top-up still pending and the one the payment page did not pay.
        Harness.await(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(4, rows.getAdapter().getItemViewType(1));
        assertEquals(5, rows.getAdapter().getItemViewType(2));
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertTrue(((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString().startsWith("TODAY"));
    }

    /**
     * Pays with a linked Sodexo card, once loaded, as the default: the checkout screen, then the TPIN page
     * of the debit, whose link the user taps. Returns what the payment callback got.
     */
    public static Object sodexoCheckout(String linkWord, Runnable loadCard, java.util.function.Consumer<String> beforeTap) throws Exception {
        ZetaSodexoPaymentRepository sodexo = new ZetaSodexoPaymentRepository();
        sodexo.getRegistrationPayload(phone).blockingFirst();
        assertTrue(sodexo.verifyOtp(Harness.server.lastOtp(phone)).blockingFirst());
        loadCard.run();
        assertTrue(new PaymentRepository().setDefaultPayment(PaymentType.ZETASODEXO).blockingFirst());
        WalletManager.getInstance().fetchEntity("L1").blockingFirst();
        AtomicReference<Object> outcome = new AtomicReference<>();
        WalletManager.getInstance().payAmount(40, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                outcome.set(result);
            }

            @Override
            public void onError(Throwable e) {
                outcome.set(e);
            }
        });
        Intent intent = Harness.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CheckoutDialogActivity checkout = Robolectric.buildActivity(CheckoutDialogActivity.class, intent).setup().get();
        checkout.findViewById(R.id.btn_checkout).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        ZetaSodexoActivity tpin = follow(checkout, ZetaSodexoActivity.class, started);
        // Nothing is due and the credit wallet is off: the debit is the purchase, within the card's balance.
        assertEquals(40.0, started.get().getDoubleExtra("ZETA_SDXO_PRICE_TO_DEBIT", 0), 0);
        WebView webView = tpin.findViewById(R.id.sodexo_webview);
        String page = Harness.await(() -> Shadows.shadowOf(webView).getLastLoadedUrl());
        beforeTap.accept(android.net.Uri.parse(page).getQueryParameter("transactionid"));
        tapLink(webView, linkWord);
        returnResult(checkout, started.get(), tpin);
        return Harness.await(outcome::get);
    }
}
