/*
 * Builds the per-payment-type behaviour of a wallet screen. A static factory picks a subclass from
 * the payment type, and that subclass fills shared screen sections supplied by a WalletHost with a
 * balance, an optional add-money input, a delink control and offer cards. The base constructor
 * always runs first: it caches the four sections by index, hides the offers section and builds the
 * delink button. Each subclass constructor then looks up its handler from WalletManager and calls
 * initView. Wallet requests go through RxUtils observables, with host.setLoadingState(1) before
 * the call and setLoadingState(0) on each completion path. Flows end in finishFlow, which reports
 * RESULT_OK only once the shared delinked flag has been set.
 */
package com.torsalix.bbinstant.ui.payments.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.EmployerWallet;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.LazyPayWallet;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.PaytmPaymentMethod;
import com.torsalix.bbinstant.payments.model.SimplPaymentMethod;
import com.torsalix.bbinstant.payments.model.UnavailablePaymentMethod;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.payments.model.CheckoutPaymentMethod;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.core.offers.OfferDetailActivity;
import com.torsalix.bbinstant.core.offers.OfferRepository;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.core.offers.entity.OfferData.PaymentOffer;
import com.torsalix.bbinstant.core.offers.entity.OfferData.RechargeOffer;
import com.torsalix.bbinstant.core.payments.model.PaymentPayload;
import com.torsalix.bbinstant.core.payments.model.PaymentResult;
import com.torsalix.bbinstant.core.payments.model.PaytmPayload;
import com.torsalix.bbinstant.ui.payments.offers.BasicOfferCard;
import com.torsalix.bbinstant.ui.payments.offers.WalletCreditOfferCard;
import com.torsalix.bbinstant.ui.wallet_history.WalletHistoryActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import in.dortarix.godel.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * Behaviour of the wallet screen, one subclass per payment type
 * */
public abstract class BaseWalletOption implements WalletOption {

    /**
     * Set true after a successful delink, after a verified Paytm payment whose status is
     * "TXN_SUCCESS", or after a Kwik24CreditWalletOption account link that emits true. finishFlow
     * reads it to choose the activity result, and nothing in this class resets it to false.
     */
    protected boolean delinked;
    /**
     * Supplies context, sections, loading state, snackbars and activity launches to every
     * subclass. finishFlow and the offer click listeners cast its context to Activity, so the host
     * must provide an Activity context or those paths throw ClassCastException.
     */
    protected WalletHost host;
    /**
     * The base constructor fetches the sections once by fixed index and casts each one to a
     * concrete WalletActivity type: 0 is balance, 1 is amount, 2 is offers and 3 is buttons. If
     * the host returns another type at any index, construction fails with ClassCastException.
     */
    protected WalletActivity.BalanceSection balanceSection;
    protected WalletActivity.ButtonSection buttonSection;
    protected WalletActivity.AmountSection amountSection;
    protected WalletActivity.OffersSection offersSection;
    /**
     * Created for every subclass but attached to a container only by subclasses that call
     * setupDelinkButton. onDelinkResult also uses it as the Snackbar anchor, so on a screen
     * without the button that snackbar has no attached view to anchor to.
     */
    protected Button delinkButton;

    /**
     * The cast to T is unchecked and erased, so a caller that assigns the result to a subclass not
     * matching the type gets a ClassCastException at its own call site, not here. A null type
     * throws NullPointerException from the switch. Each constructor runs the full screen setup at
     * once, so this call has visible effects on the host.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseWalletOption> T createOption(WalletHost host,
                                                              PaymentType type) {
        switch (type) {
            case LAZYPAY:
                return (T) new LazypayWalletOption(host);
            case SIMPL:
                return (T) new SimplWalletOption(host);
            case PAYTM:
                return (T) new PaytmWalletOption(host);
            case ZETASODEXO:
                return (T) new ZetaSodexoWalletOption(host);
            case KWIK24CREDIT:
                return (T) new Kwik24CreditWalletOption(host);
            case EMPLOYER:
                return (T) new EmployerWalletOption(host);
            case ZETA:
                return (T) new ZetaWalletOption(host);
        }

        // Reached for any PaymentType without a case above, so callers must handle a null option.
        return null;
    }

    /**
     * Runs before each subclass's field initializers and constructor body. That order means the
     * sections and the delink button already exist when the subclass calls initView.
     */
    public BaseWalletOption(WalletHost host, PaymentType type) {
        this.host = host;
        // Clears any loading indicator left from an earlier screen state before sections are
        // filled.
        this.host.setLoadingState(0);

        this.balanceSection = (WalletActivity.BalanceSection) this.host.getSection(0);
        this.buttonSection = (WalletActivity.ButtonSection) this.host.getSection(3);

        this.amountSection = (WalletActivity.AmountSection) this.host.getSection(1);
        this.offersSection = (WalletActivity.OffersSection) this.host.getSection(2);
        // Offers stay hidden until at least one card is actually added, so a load that is empty,
        // unmatched or failing leaves no empty section on screen.
        this.offersSection.setHidden(true);

        // Only built and styled here, with its label fixed in code. Each subclass that offers
        // delinking adds it to buttonSection and attaches its own click listener.
        this.delinkButton = new Button(this.host.getContext());
        this.delinkButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.delinkButton.setTextColor(host.getContext().getResources().getColor(R.color.red));
        this.delinkButton.setBackgroundColor(host.getContext().getResources().getColor(R.color.white));
        this.delinkButton.setGravity(Gravity.CENTER);
        this.delinkButton.setText("delink wallet");
    }

    /**
     * A no-op by default; Kwik24CreditWalletOption is the one override here. The host must forward
     * its activity results to this method, or the Kwik24 payment flow never completes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When delinked is false, the activity finishes without an explicit result, so the caller sees
     * Android's default RESULT_CANCELED. When it is true, the result is RESULT_OK with no data
     * Intent.
     */
    protected void finishFlow() {
        if (delinked) {
            ((Activity) host.getContext()).setResult(Activity.RESULT_OK, null);
        }
        ((Activity) host.getContext()).finish();
    }

    /**
     * On success the flag is set before finishFlow so the caller gets RESULT_OK and the screen
     * closes. On failure the screen stays open and a short snackbar names the type's display name,
     * letting the user try again.
     */
    protected void onDelinkResult(PaymentType type,
                                  boolean success) {
        if (success) {
            delinked = true;
            finishFlow();
        } else {
            Snackbar snackbar =
                    Snackbar.make(delinkButton,
                            "Could'nt delink ".concat(type.getDisplayName()) + " wallet",
                            Snackbar.LENGTH_SHORT);
            host.showSnackbar(snackbar);
        }
    }

    /**
     * Shows the clamped balance with the amount input hidden, a delink button guarded by a
     * confirmation bottom sheet, and the default offers that match this wallet's payment type key.
     */
    protected static class SimplWalletOption extends BaseWalletOption {

        /**
         * Fetched after super() returns, so it is still null while the base constructor runs. The
         * cast fails if WalletManager holds a different handler class for SIMPL.
         */
        protected SimplPaymentMethod walletApi;

        public SimplWalletOption(WalletHost host) {
            super(host, PaymentType.SIMPL);
            this.walletApi = (SimplPaymentMethod) WalletManager.getInstance()
                    .getHandler(PaymentType.SIMPL);
            // Field initializers such as offerClickListener have already run at this point, so
            // showOffers can attach a non-null listener to each card.
            initView();
        }

        /**
         * Called once from initView. A second call would add the same button to a parent again,
         * which Android rejects with IllegalStateException because a View can have only one
         * parent.
         */
        private void setupDelinkButton() {
            buttonSection.getContainer().addView(this.delinkButton);
            // Each tap builds a fresh dialog and bottom sheet. Cancel only dismisses the sheet.
            // Confirm dismisses it first, then calls delink, so the sheet is gone before the
            // loading state switches on.
            this.delinkButton.setOnClickListener(v -> {
                DelinkDialog dialogView = new DelinkDialog(v.getContext(),
                        walletApi.getBalanceInfo().getPaymentType());
                BottomSheetDialog sheet = new BottomSheetDialog(host.getContext());
                sheet.setContentView(dialogView.getView());
                sheet.show();
                dialogView.getCancelButton()
                        .setOnClickListener(cancel -> sheet.dismiss());
                dialogView.getConfirmButton()
                        .setOnClickListener(confirm -> {
                            sheet.dismiss();
                            delink();
                        });
            });
        }

        /**
         * Recovers the offer from the tag that showOffers set on the card, and passes it to
         * OfferDetailActivity under "data". Three child views are paired with transition names,
         * and the detail screen must use the same names for the shared-element animation to line
         * up.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        private void showOffers(OfferData data) {
            // A null OfferData or a null offers map returns without adding cards, so the section
            // stays hidden.
            if (data != null && data.paymentOffers() != null) {
                // Offers are keyed by payment type key, so only this wallet's list is shown. An
                // absent key yields null, and nothing is added.
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());
                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        // The tag is the only link between a card and its offer;
                        // offerClickListener casts it back to PaymentOffer.
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        // Unhides the section as soon as the first card is added; repeating this
                        // for later cards has no further effect.
                        offersSection.setHidden(false);
                        // addView gives a view default layout params when it has none, so after
                        // adding, the params come from the container. The top margin is bumped
                        // only when those params support margins. For example, a card at margin 0
                        // ends at 10 pixels, and one at 6 ends at 16.
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * The offer stream passes through RxUtils' computation-to-main transformer before
         * showOffers changes views. An error hides the section again, and no loading state is set
         * for this load.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) -> offersSection.setHidden(true));
        }

        private void initView() {
            // This option offers no top-up, so the amount input is hidden.
            amountSection.setHidden(true);
            // Negative balances are clamped to zero, and concatenating a double keeps a decimal
            // part. For example, a balance of 250 shows the rupee_symbol string, a space, then
            // "250.0", and a balance of -40 shows "0.0".
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));
            setupDelinkButton();
            loadOffers();
        }

        /**
         * A false value and an error both end in onDelinkResult as a failure, so the loading state
         * is always cleared. The user then either leaves the screen or sees the failure snackbar.
         */
        private void delink() {
            host.setLoadingState(1);
            walletApi.delink()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), b);
                    }, (e) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), false);
                    });
        }
    }

    /**
     * Same delink and offers flow as SimplWalletOption, but both the amount and balance sections
     * are hidden, so only the delink button and matching offers are visible.
     */
    protected static class LazypayWalletOption extends BaseWalletOption {

        /**
         * Looked up after super(), like the other handlers, and cast to LazyPayWallet. A handler
         * of another class makes construction throw.
         */
        protected LazyPayWallet walletApi;

        public LazypayWalletOption(WalletHost host) {
            super(host, PaymentType.LAZYPAY);
            this.walletApi = (LazyPayWallet) WalletManager.getInstance()
                    .getHandler(PaymentType.LAZYPAY);
            initView();
        }

        /**
         * Same confirm-then-delink sheet as the other options. The type shown in the dialog comes
         * from the handler's balance info, not from a constant.
         */
        private void setupDelinkButton() {
            buttonSection.getContainer().addView(this.delinkButton);
            this.delinkButton.setOnClickListener(v -> {
                DelinkDialog dialogView = new DelinkDialog(v.getContext(),
                        walletApi.getBalanceInfo().getPaymentType());
                BottomSheetDialog sheet = new BottomSheetDialog(host.getContext());
                sheet.setContentView(dialogView.getView());
                sheet.show();
                dialogView.getCancelButton()
                        .setOnClickListener(cancel -> sheet.dismiss());
                dialogView.getConfirmButton()
                        .setOnClickListener(confirm -> {
                            sheet.dismiss();
                            delink();
                        });
            });
        }

        /**
         * Opens the offer detail screen with the PaymentOffer stored in the card's tag, pairing
         * the three text views for the shared-element transition.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        /**
         * Only the list stored under this wallet's payment type key is rendered. Null data, a null
         * map or a missing key leave the section hidden.
         */
        private void showOffers(OfferData data) {
            if (data != null && data.paymentOffers() != null) {
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());
                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * The error path hides the offers section, so it never shows half-filled after a failed
         * load.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) ->offersSection.setHidden(true));
        }

        /**
         * The balance text is written even though the section is hidden just below, so unhiding it
         * later would show the value computed here.
         */
        private void initView() {
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));

            amountSection.setHidden(true);
            balanceSection.setHidden(true);

            setupDelinkButton();
            loadOffers();
        }

        /**
         * The loading state is set to 1 before the request, and both the value and error paths
         * clear it before reporting through onDelinkResult.
         */
        private void delink() {
            host.setLoadingState(1);
            walletApi.delink()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), b);
                    }, (e) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), false);
                    });
        }
    }

    /**
     * Same layout as SimplWalletOption: balance shown, amount hidden, a confirmed delink, and
     * default offers keyed by this type. The handler is a CheckoutPaymentMethod.
     */
    protected static class ZetaSodexoWalletOption extends BaseWalletOption {

        /**
         * Cast from the WalletManager handler for ZETASODEXO; every method here reaches the wallet
         * through it.
         */
        protected CheckoutPaymentMethod walletApi;

        public ZetaSodexoWalletOption(WalletHost host) {
            super(host, PaymentType.ZETASODEXO);
            this.walletApi = (CheckoutPaymentMethod) WalletManager.getInstance()
                    .getHandler(PaymentType.ZETASODEXO);
            initView();
        }

        /**
         * Must run after the base constructor has built delinkButton and cached buttonSection,
         * which the constructor order guarantees.
         */
        private void setupDelinkButton() {
            buttonSection.getContainer().addView(this.delinkButton);
            this.delinkButton.setOnClickListener(v -> {
                DelinkDialog dialogView = new DelinkDialog(v.getContext(),
                        walletApi.getBalanceInfo().getPaymentType());
                BottomSheetDialog sheet = new BottomSheetDialog(host.getContext());
                sheet.setContentView(dialogView.getView());
                sheet.show();
                dialogView.getCancelButton()
                        .setOnClickListener(cancel -> sheet.dismiss());
                dialogView.getConfirmButton()
                        .setOnClickListener(confirm -> {
                            sheet.dismiss();
                            delink();
                        });
            });
        }

        /**
         * Relies on each card's tag being a PaymentOffer; a card without one reaches
         * OfferDetailActivity with a null extra.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        /**
         * Offers for other payment type keys in the same OfferData are ignored.
         */
        private void showOffers(OfferData data) {
            if (data != null && data.paymentOffers() != null) {
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());
                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * A failure at any step hides the offers section; a success passes the data to showOffers.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) -> offersSection.setHidden(true));
        }

        /**
         * The balance shown is a snapshot from the handler's balance info at construction, and
         * nothing here refreshes it later.
         */
        private void initView() {
            amountSection.setHidden(true);
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));

            setupDelinkButton();
            loadOffers();
        }

        /**
         * Any error counts as a failed delink, so the snackbar appears instead of the screen
         * closing.
         */
        private void delink() {
            host.setLoadingState(1);
            walletApi.delink()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), b);
                    }, (e) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), false);
                    });
        }
    }

    /**
     * Adds money through the Paytm SDK. The amount input is validated, a payload is fetched from
     * the handler, the SDK runs the transaction, and the handler verifies the response before the
     * screen closes. It also offers delink and default offers.
     */
    protected static class PaytmWalletOption extends BaseWalletOption {

        /**
         * Supplies fetchPayload, verifyPayment and delink for the whole top-up and delink flow.
         */
        protected PaytmPaymentMethod walletApi;

        public PaytmWalletOption(WalletHost host) {
            super(host, PaymentType.PAYTM);
            this.walletApi = (PaytmPaymentMethod) WalletManager.getInstance()
                    .getHandler(PaymentType.PAYTM);
            initView();
        }

        /**
         * Same detail launch as the other options: the tag carries the offer, and three views
         * share transition names.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        /**
         * Cards are added in list order, each with an extra 10-pixel top margin when the
         * container's params allow it.
         */
        private void showOffers(OfferData data) {
            if (data != null && data.paymentOffers() != null) {
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());

                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * Builds an order from the payload map and runs it on the SDK's production service. The
         * result arrives through the callback below, not through onActivityResult.
         */
        private void startPaytmSdk(PaytmPayload payload) {
            com.paytm.pgsdk.PaytmOrder order = new com.paytm.pgsdk.PaytmOrder(payload.getPayloadMap());
            com.paytm.pgsdk.PaytmPGService service = com.paytm.pgsdk.PaytmPGService.getProductionService();
            service.initialize(order, null);
            service.startPaymentTransaction(host.getContext(),
                    true,
                    true,
                    new com.paytm.pgsdk.PaytmPaymentTransactionCallback() {

                        // Only onTransactionResponse acts. The other callbacks return without
                        // touching the screen, which leaves the user on the add-money form with
                        // loading already cleared.
                        @Override
                        public void networkNotAvailable() {
                        }

                        @Override
                        public void onBackPressedCancelTransaction() {
                        }

                        @Override
                        public void clientAuthenticationFailed(String errorMessage) {
                        }

                        @Override
                        public void someUIErrorOccurred(String inErrorMessage) {
                        }

                        @Override
                        public void onErrorLoadingWebPage(int errorMessage,
                                      String errorMessageString,
                                      String failingUrl) {
                        }

                        @Override
                        public void onTransactionResponse(Bundle inResponse) {
                            // Bundle defaults fill any missing key: a missing STATUS counts as
                            // "TXN_FAILURE", and the other fields become empty strings. As a
                            // result, handlePaytmResult never receives null from here.
                            String status = inResponse.getString("STATUS", "TXN_FAILURE");
                            String transactionAmount = inResponse.getString("TXNAMOUNT", "");
                            String transactionReferenceId = inResponse.getString("TXNID", "");
                            String orderId = inResponse.getString("ORDERID", "");
                            handlePaytmResult(transactionAmount, orderId, transactionReferenceId, status);
                        }
                    });
        }

        /**
         * The handler's verification decides what happens. A true result closes the screen,
         * returning RESULT_OK only for status "TXN_SUCCESS". A false result or an error keeps the
         * screen open with a snackbar.
         */
        private void handlePaytmResult(String amount,
                                       String orderId,
                                       String id,
                                       String status) {
            host.setLoadingState(1);
            walletApi.verifyPayment(amount, orderId, id, status)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        if (b) {
                            host.setLoadingState(0);
                            // The status must match exactly. A verified "TXN_FAILURE" still
                            // finishes the flow, but the caller sees RESULT_CANCELED.
                            if (status.equals("TXN_SUCCESS")) {
                                delinked = true;
                            }
                            finishFlow();
                        } else {
                            host.setLoadingState(0);
                            // Anchored to the amount section's root view, which stays visible
                            // because this option does not hide the amount section.
                            host.showSnackbar(Snackbar.make(amountSection.rootView,
                                    "Something went wrong.",
                                    Snackbar.LENGTH_SHORT));
                        }
                    }, (e) -> {
                        host.setLoadingState(0);
                        host.showSnackbar(Snackbar.make(amountSection.rootView,
                                "Something went wrong.",
                                Snackbar.LENGTH_SHORT));
                    });
        }

        /**
         * Adds the delink button below the amount section, which this option also shows.
         */
        private void setupDelinkButton() {
            buttonSection.getContainer().addView(this.delinkButton);
            this.delinkButton.setOnClickListener(v -> {
                DelinkDialog dialogView = new DelinkDialog(v.getContext(),
                        walletApi.getBalanceInfo().getPaymentType());
                BottomSheetDialog sheet = new BottomSheetDialog(host.getContext());
                sheet.setContentView(dialogView.getView());
                sheet.show();
                dialogView.getCancelButton()
                        .setOnClickListener(cancel -> sheet.dismiss());
                dialogView.getConfirmButton()
                        .setOnClickListener(confirm -> {
                            sheet.dismiss();
                            delink();
                        });
            });
        }

        /**
         * On error the offers section is hidden again, leaving only the balance, amount and delink
         * controls.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) ->offersSection.setHidden(true));
        }

        /**
         * Unlike the other delink options, this one keeps the amount section visible and wires its
         * add-money button to onAddMoneyClicked.
         */
        private void initView() {
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));

            amountSection.getAddMoneyButton().setOnClickListener(v -> onAddMoneyClicked());

            setupDelinkButton();

            loadOffers();
        }

        /**
         * Strips every rupee sign (U+20B9) and the surrounding spaces before parsing. For example,
         * "₹ 500" yields 500. Input such as "12.5", "1,000" or an empty field fails to parse and
         * returns -1.
         */
        private int readAmount() {
            String amountString = amountSection.getAmountInput()
                    .getText()
                    .toString()
                    .replace("\u20B9",
                            "")
                    .trim();
            try {
                return Integer.parseInt(amountString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // -1 lies outside the range that isValidAmount accepts, so a parse failure shows the
            // range error instead of making a request.
            return -1;
        }

        /**
         * Accepts whole amounts from 1 to 9999. For example, 9999 passes, while 10000, 0 and -1
         * are rejected.
         */
        private boolean isValidAmount(int amount) {
            if (amount > 0 && amount < 10000) return true;
            else return false;
        }

        /**
         * Shares onDelinkResult with the other options, so a successful delink returns RESULT_OK
         * and closes the screen.
         */
        private void delink() {
            host.setLoadingState(1);
            walletApi.delink()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), b);
                    }, (e) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), false);
                    });
        }

        /**
         * Invalid input only sets an error on the amount field, with no request. For a valid
         * amount, loading is cleared before the SDK opens, and a failed payload fetch shows a
         * snackbar instead.
         */
        public void onAddMoneyClicked() {
            int amount = readAmount();

            if (isValidAmount(amount)) {
                host.setLoadingState(1);
                walletApi.fetchPayload(amount)
                        .compose(RxUtils.observableComputationToMain())
                        .subscribe((paytmPayload) -> {
                            host.setLoadingState(0);
                            startPaytmSdk(paytmPayload);
                        }, (e) -> {
                            host.setLoadingState(0);
                            Snackbar snackbar = Snackbar.make(amountSection.rootView,
                                    "Something went wrong.",
                                    Snackbar.LENGTH_SHORT);
                            host.showSnackbar(snackbar);
                        });
            } else {
                amountSection.getAmountInput()
                        .setError("Please enter amount between 1 - 10000");
            }
        }
    }

    /**
     * Tops up the credit wallet through an external PaymentActivity started for result.
     * requestPayment supplies a payload, startDortarixPayment passes it in a Bundle, and
     * onActivityResult sends the returned data to linkAccount before finishing. Instead of a
     * delink button, it adds a history row that opens WalletHistoryActivity, and it shows recharge
     * offers.
     */
    protected static class Kwik24CreditWalletOption extends BaseWalletOption {

        private Kwik24Wallet walletApi;
        /**
         * Holds the last payload sent, so parsePaymentResult can fall back to its order id when
         * the returned Intent has no usable result. It is null until a payment starts, and in that
         * case the fallback order id is empty.
         */
        private PaymentPayload pendingPayload;

        public Kwik24CreditWalletOption(WalletHost host) {
            super(host, PaymentType.KWIK24CREDIT);
            this.walletApi = (Kwik24Wallet) WalletManager.getInstance()
                    .getHandler(PaymentType.KWIK24CREDIT);
            initView();
        }

        /**
         * One listener serves two views, dispatched by view id. The inflated history row's root
         * must carry the wallet_option_history_item id to be routed, and views with any other id
         * are ignored.
         */
        private View.OnClickListener optionClickListener = v -> {
            int id = v.getId();

            switch (id) {
                case R.id.btn_addmoney:
                    onAddMoneyClicked();
                    break;
                case R.id.wallet_option_item:
                    host.startActivity(new Intent(host.getContext(), WalletHistoryActivity.class));
                    break;
                default:
                    break;
            }
        };

        /**
         * pendingPayload is saved before launch, because the result Intent may come back without
         * an order id.
         */
        private void startDortarixPayment(PaymentPayload payload) {
            pendingPayload = payload;

            Bundle bundle = new Bundle();
            bundle.putString("merchant_id",
                    payload.getMerchantID());
            bundle.putString("customer_id",
                    payload.getCustomerId());
            // Derived from the merchant id; for example, merchant id "M1" gives client_id
            // "M1_android".
            bundle.putString("client_id",
                    payload.getMerchantID() + "_android");
            bundle.putString("amount",
                    payload.getAmount());
            bundle.putString("order_id",
                    payload.getOrderId());
            bundle.putString("session_token",
                    payload.getSessionToken());
            bundle.putString("customer_phone_number",
                    payload.getPhone());
            bundle.putString("service",
                    "in.dortarix.hyperpay");

            bundle.putString("itemCount",
                    payload.getItemCount());
            bundle.putString("udf_title",
                    "Payments");
            bundle.putString("environment",
                    "prod");

            // The payment activity takes end URLs as a list; here it always holds exactly the one
            // value from the payload.
            ArrayList<String> postViaEndURLs = new ArrayList<String>();
            postViaEndURLs.add(payload.getEndUrls());
            bundle.putStringArrayList("endUrls",
                    postViaEndURLs);

            // Concatenating with an empty string stores the string form of isAmexLocation().
            bundle.putString("UDF_AMEX_ONLY", "" + payload.isAmexLocation());

            Intent passIntent = new Intent(host.getContext(), PaymentActivity.class);
            passIntent.putExtras(bundle);
            // The result comes back in onActivityResult with request code 123
            host.startActivityForResult(passIntent,
                    123);
        }

        /**
         * Recharge offers arrive as one flat list rather than keyed by payment type. Their cards
         * get no tag or click listener, so they do not open the detail screen.
         */
        private void showRechargeOffers(OfferData data) {
            if (data != null) {
                List<RechargeOffer> offers = data.getRechargeOffers();
                if (offers != null) {
                    for (RechargeOffer offer : offers) {
                        WalletCreditOfferCard card = new WalletCreditOfferCard(host.getContext(),
                                ViewGroup.LayoutParams.MATCH_PARENT, offer);
                        View cardView = card.getView();
                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * Uses getRechargeOffers instead of the default offers, and a failure hides the section
         * again.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getRechargeOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(this::showRechargeOffers,
                            (e) -> offersSection.setHidden(true));
        }

        /**
         * Both the balance and the amount input stay visible, because this option exists to add
         * money. String.valueOf formats the clamped double the same way as concatenation, for
         * example "250.0".
         */
        private void initView() {
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(String.valueOf(Math.max(walletApi.getBalanceInfo().getBalance(), 0.0))));

            amountSection.getAddMoneyButton().setOnClickListener(optionClickListener);
            // The row is inflated without a parent, then added to the button section, so its
            // layout params come from the container's defaults.
            LayoutInflater inflater = LayoutInflater.from(host.getContext());
            View view =
                    inflater.inflate(R.layout.wallet_option_history_item, null);
            view.setOnClickListener(optionClickListener);
            buttonSection.getContainer().addView(view);

            loadOffers();
        }

        /**
         * Same parsing as the Paytm option: the rupee sign and spaces are removed, and anything
         * Integer.parseInt rejects becomes -1.
         */
        private int readAmount() {
            String amountString = amountSection.getAmountInput()
                    .getText()
                    .toString()
                    .replace("\u20B9",
                            "")
                    .trim();
            try {
                return Integer.parseInt(amountString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        /**
         * The upper bound is exclusive, so 10000 itself is refused along with zero and negative
         * amounts.
         */
        private boolean isValidAmount(int amount) {
            if (amount > 0 && amount < 10000) return true;
            else return false;
        }

        /**
         * Expects the payment activity to return JSON under the "payload" extra. A parsed result
         * is kept only when its order id is non-empty. A null Intent, missing extras (whose
         * NullPointerException is caught), malformed JSON or a blank order id all fall through to
         * the default.
         */
        private PaymentResult parsePaymentResult(Intent data) {
            if (data != null) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    PaymentResult dortaRixResult =
                            gson.fromJson(data.getExtras()
                                            .getString("payload"),
                                    PaymentResult.class);
                    if (dortaRixResult != null && dortaRixResult.getOrder_id() != null && !dortaRixResult.getOrder_id()
                            .isEmpty()) {
                        return dortaRixResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The fallback status "Undefined" still carries the pending order id, so linkAccount
            // is told which order was started even when no result came back.
            return new PaymentResult("Undefined",
                    pendingPayload != null ? String.valueOf(pendingPayload.getOrderId()) : "",
                    "");
        }

        /**
         * Runs for every result under request code 123, whatever the result code. Each outcome
         * finishes the screen, and delinked is set only when linkAccount emits true.
         */
        private void handlePaymentResult(Intent data) {
            PaymentResult result = parsePaymentResult(data);

            host.setLoadingState(1);
            walletApi.linkAccount(result.getOrder_id(),
                    result.getStatus())
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        if (b) {
                            host.setLoadingState(0);
                            Snackbar snackbar =
                                    Snackbar.make(amountSection.rootView,
                                            "Success",
                                            Snackbar.LENGTH_SHORT);
                            host.showSnackbar(snackbar);
                            // Setting the flag makes finishFlow below return RESULT_OK to the
                            // caller.
                            delinked = true;
                        } else {
                            host.setLoadingState(0);
                            Snackbar snackbar =
                                    Snackbar.make(amountSection.rootView,
                                            "Something went wrong",
                                            Snackbar.LENGTH_SHORT);
                            host.showSnackbar(snackbar);
                        }

                        // The screen closes in both branches, right after the snackbar is shown.
                        finishFlow();
                    }, (e) -> {
                        host.setLoadingState(0);

                        Snackbar snackbar =
                                Snackbar.make(amountSection.rootView,
                                        "Something went wrong",
                                        Snackbar.LENGTH_SHORT);
                        host.showSnackbar(snackbar);
                        // An error also finishes, without setting the flag, so the caller sees
                        // RESULT_CANCELED.
                        finishFlow();
                    });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode,
                                     Intent data) {
            // The base implementation does nothing, so this call has no effect beyond keeping the
            // override chain.
            super.onActivityResult(requestCode,
                    resultCode,
                    data);

            // The request code must match the 123 used in startDortarixPayment. Other results are
            // ignored here.
            if (requestCode == 123) {
                handlePaymentResult(data);
            }
        }

        /**
         * Validation matches the Paytm option. On success, loading is cleared and the payment
         * activity is launched. A failed request shows a snackbar and clears loading, leaving the
         * form for another try.
         */
        public void onAddMoneyClicked() {
            int amount = readAmount();

            if (isValidAmount(amount)) {
                host.setLoadingState(1);
                walletApi.requestPayment(amount)
                        .compose(RxUtils.observableComputationToMain())
                        .subscribe((paymentPayload) -> {
                            host.setLoadingState(0);
                            startDortarixPayment(paymentPayload);
                        }, (e) -> {
                            Snackbar snackbar = Snackbar.make(amountSection.rootView,
                                    "Something went wrong.",
                                    Snackbar.LENGTH_SHORT);
                            host.showSnackbar(snackbar);
                            host.setLoadingState(0);
                        });
            } else {
                amountSection.getAmountInput()
                        .setError("Please enter amount between 1 - 10000");
            }
        }
    }

    /**
     * Has the same layout as LazypayWalletOption: balance and amount hidden, a confirmed delink,
     * and default offers. Its handler is an UnavailablePaymentMethod.
     */
    public static class ZetaWalletOption extends BaseWalletOption {

        /**
         * All balance info, offer keys and delink calls for this option go through this handler.
         */
        protected UnavailablePaymentMethod walletApi;

        public ZetaWalletOption(WalletHost host) {
            super(host, PaymentType.ZETA);
            this.walletApi = (UnavailablePaymentMethod) WalletManager
                    .getInstance()
                    .getHandler(PaymentType.ZETA);
            initView();
        }

        /**
         * The confirmation dialog is given this handler's payment type, matching the one later
         * passed to onDelinkResult.
         */
        private void setupDelinkButton() {
            buttonSection.getContainer().addView(this.delinkButton);
            this.delinkButton.setOnClickListener(v -> {
                DelinkDialog dialogView = new DelinkDialog(v.getContext(),
                        walletApi.getBalanceInfo().getPaymentType());
                BottomSheetDialog sheet = new BottomSheetDialog(host.getContext());
                sheet.setContentView(dialogView.getView());
                sheet.show();
                dialogView.getCancelButton()
                        .setOnClickListener(cancel -> sheet.dismiss());
                dialogView.getConfirmButton()
                        .setOnClickListener(confirm -> {
                            sheet.dismiss();
                            delink();
                        });
            });
        }

        /**
         * Starts the detail activity through the host, so the transition bundle reaches whatever
         * launcher the host uses.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        /**
         * Each card gets its offer as a tag and the shared click listener before being added.
         */
        private void showOffers(OfferData data) {
            if (data != null && data.paymentOffers() != null) {
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());
                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * A failed load hides the offers section, leaving only the delink button visible.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) ->offersSection.setHidden(true));
        }

        /**
         * The balance is formatted but immediately hidden, like the LazypayWalletOption screen.
         */
        private void initView() {
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));
            amountSection.setHidden(true);
            balanceSection.setHidden(true);

            setupDelinkButton();
            loadOffers();
        }

        /**
         * The loading state brackets the request, and failure keeps the screen open with a
         * snackbar.
         */
        private void delink() {
            host.setLoadingState(1);
            walletApi.delink()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((b) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), b);
                    }, (e) -> {
                        host.setLoadingState(0);
                        onDelinkResult(walletApi.getBalanceInfo().getPaymentType(), false);
                    });
        }
    }

    /**
     * Read-only: shows the clamped balance and default offers. It never attaches the delink button
     * the base class built, and it has no add-money action.
     */
    public static class EmployerWalletOption extends BaseWalletOption {

        protected EmployerWallet walletApi;

        public EmployerWalletOption(WalletHost host) {
            super(host, PaymentType.EMPLOYER);
            this.walletApi = (EmployerWallet) WalletManager.getInstance()
                    .getHandler(PaymentType.EMPLOYER);
            initView();
        }

        /**
         * Offers are chosen by this wallet's payment type key; a missing entry leaves the section
         * hidden.
         */
        private void showOffers(OfferData data) {
            if (data != null && data.paymentOffers() != null) {
                List<PaymentOffer> offers =
                        data.paymentOffers().get(walletApi.getBalanceInfo().getPaymentType().getKey());
                if (offers != null) {
                    for (PaymentOffer offer : offers) {
                        BasicOfferCard card = new BasicOfferCard(host.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, offer);

                        View cardView = card.getView();
                        cardView.setTag(offer);
                        cardView.setOnClickListener(offerClickListener);

                        offersSection.getContainer().addView(cardView);
                        offersSection.setHidden(false);
                        if (cardView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                            params.topMargin += 10;
                        }
                    }
                }
            }
        }

        /**
         * Declared after showOffers, but as an instance field initializer it is assigned before
         * the constructor body calls initView, so it is set by the time cards are built.
         */
        private View.OnClickListener offerClickListener = v -> {
            Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
            intent.putExtra("data",
                    (PaymentOffer) v.getTag());
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) host.getContext(),
                            new Pair<View, String>(v.findViewById(R.id.text_main), "main_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_description), "sub_text"),
                            new Pair<View, String>(v.findViewById(R.id.text_tnc), "tnc"));
            host.startActivity(intent, options.toBundle());
        };

        /**
         * The only asynchronous work this option does, so loading state is never changed here.
         */
        private void loadOffers() {
            OfferRepository.getInstance()
                    .getDefaultOffers()
                    .compose(RxUtils.observableComputationToMain())
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe((r) -> showOffers(r),
                            (e) ->offersSection.setHidden(true));
        }

        /**
         * Only the balance and offers remain visible, because the amount section is hidden and no
         * button is added.
         */
        private void initView() {
            balanceSection.getBalanceView()
                    .setText(host.getContext()
                            .getString(R.string.rupee_symbol)
                            .concat(" ")
                            .concat(""
                                    + Math.max(walletApi.getBalanceInfo().getBalance(), 0.0)));

            amountSection.setHidden(true);

            loadOffers();
        }
    }
}
