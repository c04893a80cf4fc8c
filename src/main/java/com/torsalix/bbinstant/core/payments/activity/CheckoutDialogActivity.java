/*
 * Works out how much must be taken from the Sodexo meal card before checkout, and launches the
 * TPIN debit flow for that amount. onCreate reads the Kwik24 credit wallet and the Sodexo balance
 * from WalletManager, computes the shortfall, fills the labels and stores the amount in
 * payableAmount. The debit flow's outcome comes back in onActivityResult, which sets
 * PaymentStateManager's enabled flag and closes the screen. When nothing is owed, payment is
 * enabled and the screen closes straight away.
 */
package com.torsalix.bbinstant.core.payments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.payments.model.PaymentStateManager;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.util.FormatUtils;

public class CheckoutDialogActivity extends AppCompatActivity {

    private TextView moreRequiredText, minBalanceText, dueAmountText, totalBalanceText;
    private ImageView closeButton;
    private Button checkoutButton;
    /**
     * Assigned at the end of onCreate and read by the checkout button. It is the amount sent to
     * the debit flow.
     */
    private double payableAmount;
    private double sodexoBalance;


    private void bindViews() {
        moreRequiredText = findViewById(R.id.text_minimum_more_required);
        minBalanceText = findViewById(R.id.text_min_balance);
        dueAmountText = findViewById(R.id.text_due_amount);
        totalBalanceText = findViewById(R.id.text_total_balance_required);
        closeButton = findViewById(R.id.ic_close);
        checkoutButton = findViewById(R.id.btn_checkout);

        closeButton.setOnClickListener(view -> onBackPressed());
        // The listener reads payableAmount only when tapped, by which time onCreate has assigned
        // it.
        checkoutButton.setOnClickListener(view-> {
            ZetaSodexoActivity.startTpinFlow(CheckoutDialogActivity.this, payableAmount);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is treated the same way. Only RESULT_OK enables payment, so a cancelled
        // or failed debit disables it, and the dialog closes either way.
        PaymentStateManager.getInstance().setEnabled(resultCode == RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkout_template);
        bindViews();
        Kwik24Wallet kwik24Wallet = WalletManager.getInstance().getHandler(PaymentType.KWIK24CREDIT);
        // The threshold falls back to 0 when the "amount" extra is absent.
        double threshold = getIntent().getDoubleExtra("amount", 0);
        sodexoBalance = WalletManager.getInstance().getHandler(PaymentType.ZETASODEXO).getBalanceInfo().getBalance();
        // The int cast drops the fraction, so a due of 149.75 is shown as 149.
        dueAmountText.setText(FormatUtils.formatRupeeAmount(CheckoutDialogActivity.this, (int) kwik24Wallet.getAmount()));

        /*
         * If user is authorized, remove the balance in their kwik wallet from the due amount plus threshold.
         * If user is not authorized, use the due amount plus threshold.
         * Either way, the result is capped at the Sodexo balance.
         */
        final boolean isAuthorized = kwik24Wallet.isAuthorized();
        double paymentToMake = kwik24Wallet.getAmount();
        // This is the unauthorized result. For example, due 100, threshold 50 and Sodexo balance
        // 120 give min(150, 120) = 120.
        double deficitBalance = Math.min(paymentToMake + threshold, sodexoBalance);

        if (isAuthorized) {
            // For example, due 100, threshold 50, Kwik balance 130 and Sodexo balance 200 give 20.
            // If the Kwik balance exceeds due plus threshold, the result is negative, which leads
            // to the early finish below.
            deficitBalance = paymentToMake
                    + threshold
                    - kwik24Wallet.getBalanceInfo().getBalance();

            deficitBalance = Math.min(deficitBalance, sodexoBalance);
        }

        // When nothing is due, the rows holding the due and total texts are hidden. Each row is
        // hidden only if its parent is a View.
        if (kwik24Wallet.getAmount() <= 0) {
            if (dueAmountText.getParent() instanceof View) {
                ((View) dueAmountText.getParent()).setVisibility(View.GONE);
            }
            if (totalBalanceText.getParent() instanceof View) {
                ((View) totalBalanceText.getParent()).setVisibility(View.GONE);
            }
        }

        minBalanceText.setText(FormatUtils.formatRupeeAmount(CheckoutDialogActivity.this, (int) threshold));
        // The title uses String.valueOf on the double, so it shows 20.0, unlike the rupee format
        // used on the next lines.
        moreRequiredText.setText(getString(R.string.sodexo_checkout_title, String.valueOf(deficitBalance)));
        totalBalanceText.setText(FormatUtils.formatRupeeAmount(CheckoutDialogActivity.this, (int) deficitBalance));

        payableAmount = deficitBalance;
        // A zero or negative shortfall means there is nothing to top up. Payment is enabled and
        // the dialog closes without starting the debit flow, even though the views above were
        // already filled.
        if (payableAmount <= 0) {
            PaymentStateManager.getInstance().setEnabled(true);
            finish();
        }
    }
}
