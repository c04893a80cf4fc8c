/*
 * Error sheet for an expired selected payment method. It reuses the base layout and binding, then
 * turns the selected row's amount text into a red LINK action that opens LinkPaymentActivity for
 * the selected type.
 */
package com.torsalix.bbinstant.ui.payments.errors;

import android.content.Intent;
import android.view.View;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.core.payments.activity.link.LinkPaymentActivity;

public class UnRegisterErrorSheet extends ErrorBottomSheet {
    @Override
    protected void bindContent() {
        // super binds first, so the text set below replaces the balance the default row just
        // wrote.
        super.bindContent();
        defaultItemHolder.getAmountText().setText("LINK");
        defaultItemHolder.getAmountText().setTextColor(App.getInstance().getAppContext().getResources().getColor(R.color.red));
        defaultItemHolder.getAmountText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(descriptionText.getContext(), LinkPaymentActivity.class);
                // Passes the selected type's key under the extra named data.
                intent.putExtra("data", WalletManager.getInstance().getSelectedType().getKey());
                startActivity(intent);
            }
        });
    }

    @Override
    protected String getErrorDescription() {
        // Built from the title, so the description repeats it, e.g. "Your payment method X is
        // expired please link it to continue purchase".
        return getErrorTitle() + " please link it to continue purchase";
    }

    @Override
    protected String getErrorTitle() {
        return "Your payment method " + WalletManager.getInstance().getSelectedType().getDisplayName() + " is expired";
    }
}
