package com.torsalix.bbinstant.ui.payments.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.google.android.material.snackbar.Snackbar;

/**
 * Details of one wallet. The type key comes in the "data" extra; the screen builds the four
 * sections and lets the type's BaseWalletOption fill them.
 */
public class WalletActivity extends AppCompatActivity implements WalletHost {

    private Section[] sections;
    private View loadingScreen;
    private WalletOption option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        loadingScreen = findViewById(R.id.loading_screen);

        // The order is the one BaseWalletOption reads: 0 balance, 1 amount, 2 offers, 3 buttons.
        sections = new Section[]{
                new BalanceSection(findViewById(R.id.balance_section)),
                new AmountSection(findViewById(R.id.amount_section)),
                new OffersSection(findViewById(R.id.offers_section)),
                new ButtonSection(findViewById(R.id.button_section))
        };

        PaymentType type = PaymentType.fromKey(getIntent().getStringExtra("data"));
        setTitle(type.getDisplayName());
        option = BaseWalletOption.createOption(this, type);
        // createOption gives null for a type it has no screen for.
        if (option == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (option != null) {
            option.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setLoadingState(int state) {
        loadingScreen.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public Section getSection(int index) {
        return sections[index];
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    /**
     * One part of the screen; hidden parts take no space.
     */
    public static class Section {
        protected View rootView;

        Section(View rootView) {
            this.rootView = rootView;
        }

        public void setHidden(boolean hidden) {
            rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public static class BalanceSection extends Section {
        private TextView balanceView;

        BalanceSection(View rootView) {
            super(rootView);
            balanceView = rootView.findViewById(R.id.text_balance);
        }

        public TextView getBalanceView() {
            return balanceView;
        }
    }

    public static class AmountSection extends Section {
        private EditText amountInput;
        private Button addMoneyButton;

        AmountSection(View rootView) {
            super(rootView);
            amountInput = rootView.findViewById(R.id.et_amount);
            addMoneyButton = rootView.findViewById(R.id.btn_addmoney);
        }

        public EditText getAmountInput() {
            return amountInput;
        }

        public Button getAddMoneyButton() {
            return addMoneyButton;
        }
    }

    public static class OffersSection extends Section {
        private ViewGroup container;

        OffersSection(View rootView) {
            super(rootView);
            container = rootView.findViewById(R.id.offers_container);
        }

        public ViewGroup getContainer() {
            return container;
        }
    }

    public static class ButtonSection extends Section {
        ButtonSection(View rootView) {
            super(rootView);
        }

        public ViewGroup getContainer() {
            return (ViewGroup) rootView;
        }
    }
}
