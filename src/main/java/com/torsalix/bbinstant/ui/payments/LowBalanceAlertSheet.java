/*
 * Shows a bottom sheet that tells the user how much more balance the chosen payment method needs
 * before a purchase. Both payment handlers come from the WalletManager singleton when the fragment
 * is constructed. onViewCreated looks up the views, binds the wallet row, then takes one of two
 * branches depending on whether the selected method is the credit wallet itself. The wallet row is
 * bound on both paths. The second row is hidden when the wallet is selected and bound to the
 * selected method otherwise. Two private holder classes share PaymentItemHolder, which keeps the
 * row view and toggles its visibility.
 */
package com.torsalix.bbinstant.ui.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.PaymentHandler;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LowBalanceAlertSheet extends BottomSheetDialogFragment {
    private TextView minimumMoreRequiredText;
    private TextView minBalanceText;
    private TextView dueAmountText;
    private ImageView closeIcon;
    private TextView showOtherPaymentsButton;

    private PaymentItemHolder walletItemHolder;
    private PaymentItemHolder defaultItemHolder;
    private LinearLayout dueAmountLayout;
    /**
     * Resolved once, when the sheet is constructed, so later changes in WalletManager are not
     * reflected here. The cast throws ClassCastException if the KWIK24CREDIT handler is not a
     * Kwik24Wallet.
     */
    private Kwik24Wallet creditMethod = (Kwik24Wallet) WalletManager.getInstance().getHandler(PaymentType.KWIK24CREDIT);
    /**
     * Looked up through whichever type WalletManager reports as selected at construction.
     * onViewCreated compares its payment type with the wallet's to pick a branch.
     */
    private PaymentHandler selectedMethod = WalletManager.getInstance().getHandler(WalletManager.getInstance().getSelectedType());

    /**
     * Returns a fresh sheet on every call with no arguments set, so all of its state comes from
     * WalletManager.
     */
    public static LowBalanceAlertSheet getInstance() {
        return new LowBalanceAlertSheet();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        return inflater.inflate(R.layout.layout_low_balance_alert_template, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        minimumMoreRequiredText = view.findViewById(R.id.text_minimum_more_required);
        minBalanceText = view.findViewById(R.id.text_min_balance);
        dueAmountText = view.findViewById(R.id.text_due_amount);
        closeIcon = view.findViewById(R.id.ic_close);
        showOtherPaymentsButton = view.findViewById(R.id.btn_show_other_payments);

        // Each holder looks up its child views inside its own included row, so the two rows can
        // use different id sets.
        walletItemHolder = new LowBalanceAlertSheet.WalletPaymentHolder(view.findViewById(R.id.wallet_item));
        defaultItemHolder = new LowBalanceAlertSheet.DefaultPaymentHolder(view.findViewById(R.id.default_item));

        dueAmountLayout = view.findViewById(R.id.ll_alert_due_amount);

        closeIcon.setOnClickListener(view1 -> dismiss());
        // Navigates only when hosted by BBInstantActivity; in any other host the click does
        // nothing. In either case the sheet stays open.
        showOtherPaymentsButton.setOnClickListener(view1 -> {
            if (getActivity() instanceof BBInstantActivity) {
                ((BBInstantActivity) getActivity()).navigateTo(PaymentFragment.newInstance(null));
            }
        });

        walletItemHolder.bind(creditMethod);

        // Equal payment types mean the credit wallet is itself the selected method, so only the
        // wallet row is shown.
        if (selectedMethod.getBalanceInfo().getPaymentType() == creditMethod.getBalanceInfo().getPaymentType()) {
            defaultItemHolder.hide();
            // The shortfall is the wallet's minimum minus its balance. For example, a minimum of
            // 500 and a balance of 320 give 180, which FormatUtils.formatPrice formats into the
            // headline string.
            double minBalanceMore = creditMethod.getBalanceInfo().getMinimumBalance() - creditMethod.getBalanceInfo().getBalance() ;
            double minBalance = (creditMethod.getBalanceInfo().getMinimumBalance());
            // Truncated to int before being stored. For example, a minimum of 500 and an amount of
            // 120.5 give 379.5, which becomes 379; this value fills minBalanceText.
            double dueAmount= (int) (creditMethod.getBalanceInfo().getMinimumBalance() - creditMethod.getAmount());
            minimumMoreRequiredText.setText(getResources().getString(R.string.you_need_more_to_make_this_purchase, FormatUtils.formatPrice(minBalanceMore)));

            minBalanceText.setText(FormatUtils.formatRupeeAmount(minBalanceText.getContext(), (int) dueAmount));
            dueAmountText.setText(FormatUtils.formatRupeeAmount(minBalanceText.getContext(), (int) creditMethod.getAmount()));

            // A zero or negative amount hides the whole due-amount row instead of showing a zero.
            if (creditMethod.getAmount() <= 0) {
                dueAmountLayout.setVisibility(View.GONE);
            }
        } else {
            // The row is shown and then bound to the selected method, with its checkbox always
            // ticked.
            defaultItemHolder.show();
            defaultItemHolder.bind(selectedMethod);

            // An authorized wallet's balance counts towards the selected method's minimum
            double requiredFromSelected = selectedMethod.getBalanceInfo().getMinimumBalance();
            if (creditMethod.isAuthorized()) {
                requiredFromSelected = selectedMethod.getBalanceInfo().getMinimumBalance() - creditMethod.getBalanceInfo().getBalance();
            }

            // Example: selected minimum 500, authorized wallet balance 200 and selected balance
            // 100 give a requirement of 300 and a shortfall of 200. Without authorization the
            // shortfall would be 400.
            double minBalanceMore = requiredFromSelected - selectedMethod.getBalanceInfo().getBalance();
            double minBalance = (selectedMethod.getBalanceInfo().getMinimumBalance());
            // Uses the selected method's minimum but still subtracts the wallet's amount,
            // truncated to int as in the other branch.
            double dueAmount= (int) (selectedMethod.getBalanceInfo().getMinimumBalance() - creditMethod.getAmount());
            minimumMoreRequiredText.setText(getResources().getString(R.string.you_need_more_to_make_this_purchase, FormatUtils.formatPrice(minBalanceMore)));

            minBalanceText.setText(FormatUtils.formatRupeeAmount(minBalanceText.getContext(), (int) dueAmount));
            dueAmountText.setText(FormatUtils.formatRupeeAmount(minBalanceText.getContext(), (int) creditMethod.getAmount()));

            // Same rule as the wallet branch: the due row disappears when the amount is not
            // positive.
            if (creditMethod.getAmount() <= 0) {
                dueAmountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for the credit wallet; it reads the bb_-prefixed ids inside its row.
     */
    private static class WalletPaymentHolder extends PaymentItemHolder {
        private WalletPaymentHolder(View view) {
            super(view);
            nameText = itemView.findViewById(R.id.bb_text_payment_name);
            checkBox = itemView.findViewById(R.id.bb_checkbox);
            logoView = itemView.findViewById(R.id.bb_logo);
            amountText = itemView.findViewById(R.id.bb_text_payment_amount);
        }

        @Override
        public void bind(PaymentHandler handler) {
            // bind must receive a Kwik24Wallet; any other handler makes this cast throw
            // ClassCastException.
            Kwik24Wallet wallet = (Kwik24Wallet) handler;
            logoView.setImageResource(wallet.getBalanceInfo().getPaymentType().getLogoResId());
            checkBox.setChecked(wallet.isAuthorized());
            nameText.setText(wallet.getBalanceInfo().getName());
            // String.valueOf on a double keeps the decimal, so a balance of 250 shows as the
            // rupee_symbol string followed by 250.0.
            amountText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(String.valueOf(wallet.getBalanceInfo().getBalance())));
        }
    }

    /**
     * Row for any selected method other than the wallet; it uses the unprefixed ids.
     */
    private static class DefaultPaymentHolder extends PaymentItemHolder {
        private DefaultPaymentHolder(View view) {
            super(view);
            nameText = itemView.findViewById(R.id.text_payment_name);
            checkBox = itemView.findViewById(R.id.checkbox);
            logoView = itemView.findViewById(R.id.logo);
            amountText = itemView.findViewById(R.id.text_payment_amount);
        }

        @Override
        public void bind(PaymentHandler handler) {
            logoView.setImageResource(handler.getBalanceInfo().getPaymentType().getLogoResId());
            // Ticked unconditionally, unlike the wallet row, whose checkbox follows authorization.
            checkBox.setChecked(true);
            nameText.setText(handler.getBalanceInfo().getName());
            // The amount is hidden when the handler reports itself unavailable, but its text is
            // still set.
            amountText.setVisibility(handler.isAvailable() ? View.VISIBLE : View.GONE);
            amountText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(String.valueOf(handler.getBalanceInfo().getBalance())));
        }
    }

    /**
     * Shared by both rows. Subclasses assign the four view fields in their constructors before
     * bind runs, and hide and show switch the whole row between GONE and VISIBLE.
     */
    private abstract static class PaymentItemHolder {
        protected TextView nameText;
        protected TextView amountText;
        protected CheckBox checkBox;
        protected ImageView logoView;

        protected View itemView;

        private PaymentItemHolder(View view) {
            itemView = view;
        }

        public abstract void bind(PaymentHandler handler);

        public void hide() {
            itemView.setVisibility(View.GONE);
        }

        public void show() {
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
