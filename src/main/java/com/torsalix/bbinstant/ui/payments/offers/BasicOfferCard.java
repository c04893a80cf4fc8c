/*
 * Fills the generic offer card from a payment offer. The main text becomes the title, and the sub
 * text, passed through FormatUtils.replaceEscapedNewlines, becomes the description; the terms view
 * keeps the template's content.
 */
package com.torsalix.bbinstant.ui.payments.offers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.core.offers.entity.OfferData;

public class BasicOfferCard extends OfferCard {

    public BasicOfferCard(@NonNull Context context, int inViewId, OfferData.PaymentOffer inOffer) {
        // super must run first because it inflates the template and assigns the text views used
        // below.
        super(context, inViewId);
        titleText.setText(getTitle(inOffer));
        descriptionText.setText(FormatUtils.replaceEscapedNewlines(getDescription(inOffer)));
    }

    private String getDescription(OfferData.PaymentOffer inOffer) {
        return inOffer.getSubText();
    }

    private String getTitle(OfferData.PaymentOffer inOffer) {
        return inOffer.getMainText();
    }
}
