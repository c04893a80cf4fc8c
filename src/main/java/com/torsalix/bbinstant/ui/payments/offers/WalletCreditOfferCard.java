/*
 * Builds an offer card for a wallet recharge offer. It hides the terms line and composes the title
 * and description from the offer's value, value type and condition.
 */
package com.torsalix.bbinstant.ui.payments.offers;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.offers.entity.OfferData;

public class WalletCreditOfferCard extends OfferCard {
    public WalletCreditOfferCard(@NonNull Context context, int inViewId, OfferData.RechargeOffer inRechargeOffer) {
        super(context, inViewId);
        tncText.setVisibility(View.GONE);
        titleText.setText(buildTitle(inRechargeOffer));
        descriptionText.setText(buildDescription(inRechargeOffer));
    }

    private String buildDescription(OfferData.RechargeOffer inRechargeOffer) {
        // For example, a condition of 500 reads "Recharge ", then the rupee_symbol string, then
        // "500 in your wallet."
        return "Recharge " + rootView.getContext().getResources().getString(R.string.rupee_symbol) + inRechargeOffer.getCondition() + " in your wallet.";
    }

    private String buildTitle(OfferData.RechargeOffer inRechargeOffer) {
        // A value type of percentage in any letter case turns a value of 10 into "10% Instant
        // Credit". Any other type prefixes the rupee_symbol string to "10 Instant Credit" instead.
        // A null value type throws NullPointerException here.
        if (inRechargeOffer.getValueType().equalsIgnoreCase("percentage")) {
            return inRechargeOffer.getValue() + "% Instant Credit";
        }

        return rootView.getContext().getResources().getString(R.string.rupee_symbol).concat(inRechargeOffer.getValue() + " Instant Credit");
    }
}
