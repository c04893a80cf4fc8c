/*
 * Drives a two-page wallet-linking screen: the host pager first collects a contact (a phone
 * number, or an email with an employer code), then an OTP, and on success returns the payment
 * method key to the calling activity. The static factory picks one nested subclass per
 * PaymentType. Each subclass overrides submitContact, submitOtp and resendOtp to call its own
 * repository or SDK, then routes the outcome through the shared helpers showOtpStep,
 * showOtpRequestError, showOtpVerifyError and finishWithResult. State carried between calls is the
 * stored contact and, in some subclasses, a token or split email parts saved by an earlier call.
 * Attaching the first page also loads offers for the current payment method into that page's offer
 * container.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.EmployerWallet;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.offers.OfferDetailActivity;
import com.torsalix.bbinstant.core.offers.OfferRepository;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.core.payments.activity.ZetaActivity;
import com.torsalix.bbinstant.core.payments.activity.ZetaSodexoActivity;
import com.torsalix.bbinstant.core.payments.entity.EntityValue;
import com.torsalix.bbinstant.core.payments.repository.LazyPayRepository;
import com.torsalix.bbinstant.core.payments.repository.PaytmRepository;
import com.torsalix.bbinstant.core.payments.repository.ZetaRepository;
import com.torsalix.bbinstant.core.payments.repository.ZetaSodexoPaymentRepository;
import com.torsalix.bbinstant.ui.payments.offers.BasicOfferCard;
import com.torsalix.bbinstant.ui.payments.offers.OfferCard;
import com.google.android.material.snackbar.Snackbar;
import com.lansaro.android.zeroClickSdk.Simpl;
import com.lansaro.android.zeroClickSdk.SimplZeroClickTokenAuthorization;
import com.lansaro.android.zeroClickSdk.SimplZeroClickTokenListener;

import java.util.List;

/**
 * Base PaymentFlowController that owns the host view, page mapping, offer list and result
 * handling; subclasses supply the method-specific link and verify steps.
 */
public abstract class LinkPaymentHandler implements PaymentFlowController {

    /**
     * Host screen used for view states, paging, snackbars and context; its context is cast to
     * Activity in finishWithResult and the offer click listener, so it must be an Activity
     * context.
     */
    protected LinkPaymentView host;
    protected PaymentType paymentMethod;
    /**
     * Last value passed to submitContact; attachOtpView reads it, so the OTP page shows whatever
     * was submitted before it.
     */
    protected String contact;
    /**
     * Offer container of the most recently attached first page; null until attachNumberView or
     * attachEmailView runs, and renderOffers does nothing while it is null.
     */
    protected ViewGroup container;

    /**
     * Every handler starts the host in view state 2, the same state the error helpers restore
     * after a request.
     */
    public LinkPaymentHandler(LinkPaymentView host, PaymentType paymentMethod) {
        this.host = host;
        this.paymentMethod = paymentMethod;
        this.host.setViewState(2);
    }

    /**
     * Maps a payment type to its handler; any type not listed falls through and yields null, so
     * callers must check the result.
     */
    public static LinkPaymentHandler forPaymentMethod(LinkPaymentView view, PaymentType paymentType) {
        switch (paymentType) {
            case PAYTM:
                return new PaytmHandler(view);
            case ZETASODEXO:
                return new ZetaSodexoHandler(view);
            case LAZYPAY:
                return new LazyPayHandler(view);
            case SIMPL:
                return new SimplHandler(view);
            case EMPLOYER:
                return new EmployerHandler(view);
            case ZETA:
                return new ZetaHandler(view);
        }
        return null;
    }

    /**
     * Fixed at two pages: position 0 for contact entry, position 1 for OTP entry.
     */
    @Override
    public int getPageCount() {
        return 2;
    }

    /**
     * Position 0 maps to fragment key 0 and position 1 to key 1; any other position gives -1.
     * EmployerHandler changes position 0 to key 2.
     */
    @Override
    public int getFragmentKey(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Empty by default; ZetaHandler and ZetaSodexoHandler override it because they launch another
     * activity.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Ignores the passed view and fetches pager fragment 1 instead; when it is an OtpFragment it
     * receives the stored contact and the step-1 description, so submitContact should run first or
     * the contact is null.
     */
    @Override
    public void attachOtpView(View view) {
        Bundle args = new Bundle();
        args.putString("contact", getContact());
        args.putString("description", getStepDescription(1));
        Fragment fragment = host.getPagerAdapter().getFragment(1);
        if (fragment instanceof OtpFragment) {
            ((OtpFragment) fragment).setDetails(args);
        }
    }

    /**
     * Base version only records the contact; subclasses call it first and then start their own
     * request.
     */
    @Override
    public void submitContact(String contact) {
        this.contact = contact;
    }

    protected String getContact() {
        return contact;
    }

    /**
     * Step 0 inserts the payment method's display name into the link description, step 1 gives the
     * OTP-sent text, and any other step returns null.
     */
    protected String getStepDescription(int step) {
        switch (step) {
            case 0:
                return host.getContext().getString(R.string.link_payment_description, paymentMethod.getDisplayName());
            case 1:
                return host.getContext().getResources().getString(R.string.an_otp_has_been_sent_to_your_mobile_number_to_link_your_wallet);
        }
        return null;
    }

    /**
     * Remembers the page's offer container and starts an asynchronous offer load that fills it.
     */
    @Override
    public void attachNumberView(View view) {
        container = view.findViewById(R.id.offer_container);
        loadOffers();
    }

    /**
     * Moves to the OTP page and puts the view back in state 2 after the request's state 3.
     */
    protected void showOtpStep() {
        host.goToPage(1);
        host.setViewState(2);
    }

    @Override
    public void attachEmailView(View view) {
        container = view.findViewById(R.id.offer_container);
        loadOffers();
    }

    /**
     * Shown when starting an OTP request fails or is refused; resets view state to 2 so the user
     * can retry.
     */
    protected void showOtpRequestError() {
        host.showSnackbar(Snackbar.make(host.getPagerView(), "Failed to request OTP", Snackbar.LENGTH_SHORT));
        host.setViewState(2);
    }

    /**
     * Returns the payment method key under "data" with RESULT_OK and closes the host activity;
     * every handler's success path ends here.
     */
    protected void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", paymentMethod.getKey());
        ((Activity) host.getContext()).setResult(Activity.RESULT_OK, resultIntent);
        ((Activity) host.getContext()).finish();
    }

    /**
     * Shared failure path for OTP verification; SimplHandler and ZetaSodexoHandler override it
     * with a generic message and no state change.
     */
    protected void showOtpVerifyError() {
        host.showSnackbar(Snackbar.make(host.getPagerView(), "Invalid OTP, Please try again.", Snackbar.LENGTH_SHORT));
        host.setViewState(2);
    }

    ////////////////////////////////--------Offers--------////////////////////////////////

    private void renderOffers(OfferData data) {
        // Offers can arrive before any page has been attached; nothing is drawn then.
        if (container == null)
            return;
        // Clearing first keeps repeated loads from stacking duplicate cards.
        container.removeAllViews();
        if (data == null || data.paymentOffers() == null)
            return;
        // Offers are keyed by payment method key, so only offers for this handler's method are
        // shown; a missing key leaves the container empty.
        List<OfferData.PaymentOffer> paymentOffers =
                data.paymentOffers().get(paymentMethod.getKey());
        if (paymentOffers == null)
            return;
        for (OfferData.PaymentOffer offer : paymentOffers) {
            OfferCard card = new BasicOfferCard(host.getContext(), -1, offer);
            card.getView().setBackgroundResource(R.drawable.offer_border_background);
            // The tag carries the offer to offerClickListener, which reads it back to build the
            // detail intent.
            card.getView().setTag(offer);
            card.getView().setOnClickListener(offerClickListener);
            container.addView(card.getView());
            // Checked after addView, which gives a child default layout params if it has none;
            // each card then gets 10 more pixels of top margin.
            if (card.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ((ViewGroup.MarginLayoutParams) card.getView().getLayoutParams())
                        .topMargin += 10;
        }
    }

    /**
     * Fetches default offers on the computation scheduler and renders them on the main thread;
     * errors are only printed, leaving the container unchanged.
     */
    private void loadOffers() {
        OfferRepository.getInstance().getDefaultOffers()
                .compose(RxUtils.observableComputationToMain())
                .subscribe(this::renderOffers, Throwable::printStackTrace);
    }

    /**
     * Opens the offer detail screen with the tagged offer, using a shared-element transition that
     * pairs three text views of the card with the names main_text, sub_text and tnc.
     */
    private View.OnClickListener offerClickListener = v -> {
        Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
        intent.putExtra("data", (OfferData.PaymentOffer) v.getTag());

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));

        host.startActivity(intent, options.toBundle());
    };

    ////////////////////////////////--------Paytm--------////////////////////////////////

    public static class PaytmHandler extends LinkPaymentHandler {

        private PaytmRepository paytmRepository;
        /**
         * Token returned by the OTP request and required by submitOtp, which does nothing while it
         * is null, for example before the first request succeeds or after one fails.
         */
        private String token;

        public PaytmHandler(LinkPaymentView host) {
            super(host, PaymentType.PAYTM);
            this.paytmRepository = new PaytmRepository();
            this.token = null;
        }

        @Override
        public void submitContact(String contact) {
            super.submitContact(contact);
            requestPaytmOtp(contact);
        }

        @Override
        public void submitOtp(String otp) {
            if (token == null)
                return;
            host.setViewState(3);
            paytmRepository.verifyOtp(token, otp)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> finishWithResult(), e -> showOtpVerifyError());
        }

        @Override
        public void resendOtp(String contact) {
            requestPaytmOtp(contact);
        }

        /**
         * Sets view state 3 during the request; success stores the token and moves to the OTP
         * page, and failure clears the token so an earlier one is not reused.
         */
        public void requestPaytmOtp(String contact) {
            host.setViewState(3);
            paytmRepository.requestOtp(contact)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        this.token = s;
                        showOtpStep();
                    }, e -> {
                        this.token = null;
                        showOtpRequestError();
                    });
        }
    }

    ////////////////////////////////--------Simpl--------////////////////////////////

    public static class SimplHandler extends LinkPaymentHandler {

        public SimplHandler(LinkPaymentView host) {
            super(host, PaymentType.SIMPL);
        }

        @Override
        public void submitContact(String contact) {
            super.submitContact(contact);
            // Links without an OTP: a successful zero-click token request shows state 3, waits
            // 3000 ms, then finishes with the result; a failure only shows the generic snackbar.
            Simpl.getInstance().generateZeroClickToken(new SimplZeroClickTokenListener() {
                @Override
                public void onSuccess(SimplZeroClickTokenAuthorization authorization) {
                    host.setViewState(3);
                    new Handler().postDelayed(() -> finishWithResult(), 3000L);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    showOtpVerifyError();
                }
            });
        }

        /**
         * Empty because this flow finishes straight from submitContact and never needs an entered
         * OTP.
         */
        @Override
        public void submitOtp(String otp) {

        }

        @Override
        public void resendOtp(String contact) {

        }

        @Override
        protected void showOtpVerifyError() {
            host.showSnackbar(Snackbar.make(host.getPagerView(), "Something went wrong.", Snackbar.LENGTH_SHORT));
        }

        /**
         * Fills the phone field with the cached user's number and disables it so the user cannot
         * edit it.
         */
        @Override
        public void attachNumberView(View view) {
            super.attachNumberView(view);
            view.findViewById(R.id.et_phone).setEnabled(false);
            ((EditText) view.findViewById(R.id.et_phone)).setText(UserCache.getInstance().getUser().getUser().getPhoneNo());
        }
    }

    ////////////////////////////////--------EMPLOYER--------////////////////////////////

    public static class EmployerHandler extends LinkPaymentHandler {

        /**
         * Wallet handler from WalletManager, used to list employers, send the link request and
         * validate the OTP.
         */
        public EmployerWallet employerWallet;
        /**
         * Email and employer code split from the submitted contact; resendOtp reuses them, so it
         * must follow submitContact.
         */
        private String[] emailParts;

        public EmployerHandler(LinkPaymentView host) {
            super(host, PaymentType.EMPLOYER);
            this.employerWallet =
                    WalletManager.getInstance().getHandler(PaymentType.EMPLOYER);
        }


        /**
         * Position 0 uses fragment key 2, the fragment that attachEmailView casts to
         * GetEmailFragment; position 1 keeps key 1.
         */
        @Override
        public int getFragmentKey(int position) {
            switch (position) {
                case 0:
                    return 2;
            }
            return super.getFragmentKey(position);
        }

        @Override
        public void attachOtpView(View view) {
            super.attachOtpView(view);
        }

        @Override
        public void submitContact(String contact) {
            emailParts = contact.split("\n");
            super.submitContact(emailParts[0]);
            submitEmployer(emailParts[1], emailParts[0]);
        }

        /**
         * Step 1 text refers to an email address instead of a mobile number; other steps fall back
         * to the base text.
         */
        @Override
        protected String getStepDescription(int step) {
            switch (step) {
                case 1:
                    return host.getContext().getResources().getString(R.string.an_otp_has_been_sent_to_your_email_address_to_link_your_wallet);
            }
            return super.getStepDescription(step);
        }

        /**
         * validateEmployee emits a boolean: true finishes with the result, while false or an error
         * shows the verify error.
         */
        @Override
        public void submitOtp(String otp) {
            host.setViewState(3);
            employerWallet.validateEmployee(otp)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        if (s)
                            finishWithResult();
                        else
                            showOtpVerifyError();
                    }, e -> showOtpVerifyError());
        }

        /**
         * Besides loading offers, fetches the employer list into the email fragment, showing state
         * 3 during the call and state 2 after either outcome.
         */
        @Override
        public void attachEmailView(View view) {
            super.attachEmailView(view);
            host.setViewState(3);
            employerWallet.getEmployer()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(employers -> {
                        host.setViewState(2);
                        ((GetEmailFragment) host.getPagerAdapter().getFragment(2)).setEmployers(employers);
                    }, e -> {
                        host.showSnackbar(Snackbar.make(host.getPagerView(), "Failed to get employers details", Snackbar.LENGTH_SHORT));
                        host.setViewState(2);
                    });
        }

        @Override
        public void resendOtp(String contact) {
            submitEmployer(emailParts[1], emailParts[0]);
        }

        /**
         * linkEmployee emits whether the OTP was sent: true moves to the OTP page, while false or
         * an error shows the request error.
         */
        private void submitEmployer(String employerCode, String email) {
            host.setViewState(3);
            employerWallet.linkEmployee(employerCode, email)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        if (s)
                            showOtpStep();
                        else
                            showOtpRequestError();
                    }, e -> showOtpRequestError());
        }
    }

    ////////////////////////////////--------Zeta--------////////////////////////////

    public static class ZetaHandler extends LinkPaymentHandler {

        private ZetaRepository zetaRepository;

        public ZetaHandler(LinkPaymentView host) {
            super(host, PaymentType.ZETA);
            this.zetaRepository = new ZetaRepository();
        }

        /**
         * Passes the OTP response to ZetaActivity with request code 4, the code that
         * handleActivityResult matches.
         */
        private void openZetaPage(EntityValue data) {
            Intent intent = new Intent(host.getContext(), ZetaActivity.class);
            intent.putExtra("zeta_data", data);
            ((Activity) host).startActivityForResult(intent, 4);
        }

        /**
         * An HTTP 401 from the OTP request is reported as an invalid phone number and resets state
         * 2; every other error takes the generic request-error path.
         */
        private void requestZetaOtp(String contact) {
            host.setViewState(3);
            zetaRepository.requestOtp(contact)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(this::openZetaPage, e -> {
                        if (e instanceof retrofit2.HttpException) {
                            retrofit2.HttpException httpException = (retrofit2.HttpException) e;
                            if (httpException.code() == 401 || httpException.code() == 401) {
                                host.showSnackbar(Snackbar.make(host.getPagerView(), "Invalid phone number", Snackbar.LENGTH_SHORT));
                                host.setViewState(2);
                                return;
                            }
                        }
                        showOtpRequestError();
                    });

        }

        /**
         * For request code 4 with RESULT_OK, the OTP is the "q" query parameter of the returned
         * data URI, so a URI ending in ?q=123456 submits "123456"; any other result code shows the
         * verify error. On success, data and its URI must be non-null.
         */
        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 4) {
                if (resultCode == Activity.RESULT_OK) {
                    String code = data.getData().getQueryParameter("q");
                    submitOtp(code);
                } else {
                    showOtpVerifyError();
                }
            }
        }

        @Override
        public void submitContact(String contact) {
            super.submitContact(contact);
            requestZetaOtp(contact);
        }

        @Override
        public void attachNumberView(View view) {
            super.attachNumberView(view);

        }

        /**
         * verifyOtp emits a boolean: true finishes with the result, while false or an error shows
         * the verify error.
         */
        @Override
        public void submitOtp(String otp) {
            host.setViewState(3);
            zetaRepository.verifyOtp(otp)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        if (s)
                            finishWithResult();
                        else
                            showOtpVerifyError();
                    }, e -> {
                        showOtpVerifyError();
                    });
        }

        @Override
        public void resendOtp(String contact) {
            requestZetaOtp(contact);
        }

    }


    ////////////////////////////////--------Lazy Pay--------////////////////////////////

    public static class LazyPayHandler extends LinkPaymentHandler {

        private LazyPayRepository lazyPayRepository;

        public LazyPayHandler(LinkPaymentView host) {
            super(host, PaymentType.LAZYPAY);
            this.lazyPayRepository = new LazyPayRepository();
        }

        /**
         * Used for both the first send and resends: shows state 3, then the boolean result chooses
         * the OTP page or the request error.
         */
        private void submitLazyPay(String contact) {
            host.setViewState(3);
            lazyPayRepository.requestOtp(contact)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        if (s)
                            showOtpStep();
                        else
                            showOtpRequestError();
                    }, e -> showOtpRequestError());
        }

        @Override
        public void submitContact(String contact) {
            super.submitContact(contact);
            submitLazyPay(contact);
        }

        /**
         * Like SimplHandler, locks the phone field to the cached user's number.
         */
        @Override
        public void attachNumberView(View view) {
            super.attachNumberView(view);
            view.findViewById(R.id.et_phone).setEnabled(false);
            ((EditText) view.findViewById(R.id.et_phone)).setText(UserCache.getInstance().getUser().getUser().getPhoneNo());
        }

        /**
         * true finishes with the result; false or an error shows the verify error.
         */
        @Override
        public void submitOtp(String otp) {
            host.setViewState(3);
            lazyPayRepository.verifyOtp(otp)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(s -> {
                        if (s) {
                            finishWithResult();
                        } else {
                            showOtpVerifyError();
                        }
                    }, e -> showOtpVerifyError());
        }

        @Override
        public void resendOtp(String contact) {
            submitLazyPay(contact);
        }
    }

    ////////////////////////////////--------Zeta Sodexo--------////////////////////////////

    public static class ZetaSodexoHandler extends LinkPaymentHandler {

        public ZetaSodexoHandler(LinkPaymentView host) {
            super(host, PaymentType.ZETASODEXO);
            new ZetaSodexoPaymentRepository();
        }

        /**
         * Results with request code 2645 decide the outcome: RESULT_OK finishes with the result,
         * and anything else shows the generic error.
         */
        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 2645) {
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult();
                } else {
                    showOtpVerifyError();
                }
            }
        }

        /**
         * Hands the contact to ZetaSodexoActivity's registration flow, whose outcome comes back
         * through handleActivityResult.
         */
        @Override
        public void submitContact(String contact) {
            super.submitContact(contact);
            ZetaSodexoActivity.startRegistrationFlow((Activity) host.getContext(), contact);
        }

        @Override
        public void submitOtp(String otp) {
        }

        @Override
        public void resendOtp(String contact) {
        }

        /**
         * Unlike the base version, leaves the view state unchanged.
         */
        @Override
        protected void showOtpVerifyError() {
            host.showSnackbar(Snackbar.make(host.getPagerView(), "Something went wrong.", Snackbar.LENGTH_SHORT));
        }
    }
}
