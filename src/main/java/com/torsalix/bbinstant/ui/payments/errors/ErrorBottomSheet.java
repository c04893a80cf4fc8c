/*
 * Base bottom sheet for payment errors. onViewCreated looks up every view and then calls
 * bindContent. bindContent fills the title and description from two overridable hooks and shows
 * the credit wallet row, plus a row for the selected method unless the wallet is selected.
 * Subclasses change the texts by overriding getErrorTitle and getErrorDescription, or extend
 * bindContent after calling super. Row visibility lives in BaseItemHolder and the payment views in
 * PaymentItemHolder, whose two subclasses use different id sets.
 */
package com.torsalix.bbinstant.ui.payments.errors;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.PaymentHandler;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ErrorBottomSheet extends BottomSheetDialogFragment {
    protected TextView titleText;
    protected TextView descriptionText;
    protected ImageView closeIcon;
    protected TextView showOtherPaymentsButton;

    protected PaymentItemHolder walletItemHolder;
    protected PaymentItemHolder defaultItemHolder;

    /**
     * Must run only after onViewCreated has assigned every field, since it dereferences all of
     * them. Overrides call super first so the holders are bound before they are adjusted.
     */
    protected void bindContent() {
        titleText.setText(getErrorTitle());
        descriptionText.setText(getErrorDescription());
        // The wallet row is bound on every path, so the KWIK24CREDIT handler must be a
        // Kwik24Wallet or WalletItemHolder.bind throws.
        walletItemHolder.bind(WalletManager.getInstance().getHandler(PaymentType.KWIK24CREDIT));

        // When the wallet itself is selected, the second row is hidden and never bound, so its
        // views keep their layout defaults.
        if (WalletManager.getInstance().getSelectedType() == PaymentType.KWIK24CREDIT) {
            defaultItemHolder.hide();
        } else {
            defaultItemHolder.bind(WalletManager.getInstance().getHandler(WalletManager.getInstance().getSelectedType()));
        }

        closeIcon.setOnClickListener(view -> dismiss());
        showOtherPaymentsButton.setOnClickListener(view -> {
            // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing
            // BBInstantActivity and delivers the intent to that instance through onNewIntent
            // instead of creating a new one.
            Intent intent = new Intent(view.getContext(), BBInstantActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
            // The deeplink key sits in a nested Bundle stored under extras, so the receiver must
            // read that bundle first and then the deeplink string.
            Bundle extras = new Bundle();
            extras.putString("deeplink", "payment");
            intent.putExtra("extras", extras);
            startActivity(intent);
            // Dismissed after startActivity so the sheet does not stay over the screen that opens.
            dismiss();
        });
    }

    /**
     * Default texts used when a subclass does not override the hooks; both are plain literals, not
     * string resources.
     */
    protected String getErrorDescription() {
        return "Something went wrong, please try again.";
    }

    protected String getErrorTitle() {
        return "Something went wrong";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_check_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.text_title);
        DueItemHolder dueItemHolder = new DueItemHolder(view.findViewById(R.id.due_item));
        walletItemHolder = new WalletItemHolder(view.findViewById(R.id.wallet_item));
        defaultItemHolder = new DefaultItemHolder(view.findViewById(R.id.default_item));
        descriptionText = view.findViewById(R.id.text_description);
        closeIcon = view.findViewById(R.id.ic_close);
        showOtherPaymentsButton = view.findViewById(R.id.btn_show_other_payments);

        bindContent();
    }

    protected static class DueItemHolder extends BaseItemHolder {

        protected DueItemHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds the four payment views to the base row, and each subclass assigns them in its
     * constructor. getAmountText lets subclasses of the sheet restyle the amount after bind.
     */
    protected abstract static class PaymentItemHolder extends BaseItemHolder {
        protected TextView nameText;
        protected TextView amountText;
        protected CheckBox checkBox;
        protected ImageView logoView;

        protected PaymentItemHolder(View view) {
            super(view);
        }

        public abstract void bind(PaymentHandler handler);

        public TextView getAmountText() {
            return amountText;
        }
    }

    protected static class WalletItemHolder extends PaymentItemHolder {
        private WalletItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.bb_text_payment_name);
            checkBox = view.findViewById(R.id.bb_checkbox);
            logoView = view.findViewById(R.id.bb_logo);
            amountText = view.findViewById(R.id.bb_text_payment_amount);
        }

        @Override
        public void bind(PaymentHandler handler) {
            // bind must receive a Kwik24Wallet; any other handler makes this cast throw
            // ClassCastException.
            Kwik24Wallet wallet = (Kwik24Wallet) handler;
            logoView.setImageResource(wallet.getBalanceInfo().getPaymentType().getLogoResId());
            checkBox.setChecked(wallet.isAuthorized());
            nameText.setText(wallet.getBalanceInfo().getName());
            // The double balance is appended with String.valueOf, so 99.5 shows as the
            // rupee_symbol string followed by 99.5.
            amountText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(String.valueOf(wallet.getBalanceInfo().getBalance())));
        }
    }

    protected static class DefaultItemHolder extends PaymentItemHolder {
        private DefaultItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text_payment_name);
            checkBox = view.findViewById(R.id.checkbox);
            logoView = view.findViewById(R.id.logo);
            amountText = view.findViewById(R.id.text_payment_amount);
        }

        @Override
        public void bind(PaymentHandler handler) {
            logoView.setImageResource(handler.getBalanceInfo().getPaymentType().getLogoResId());
            // Always ticked, unlike the wallet row, which mirrors isAuthorized; this row never
            // hides its amount.
            checkBox.setChecked(true);
            nameText.setText(handler.getBalanceInfo().getName());
            amountText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(String.valueOf(handler.getBalanceInfo().getBalance())));
        }
    }

    /**
     * Holds the row view and can only hide it. There is no show method, so a hidden row stays
     * hidden for the life of the view.
     */
    private static class BaseItemHolder {
        protected View itemView;

        protected BaseItemHolder(View view) {
            itemView = view;
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }
    }
}
