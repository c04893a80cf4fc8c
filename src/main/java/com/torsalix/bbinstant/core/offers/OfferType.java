/*
 * Offer categories, each mapped to the key sent as the type query value. PAYMENT has no key and
 * returns null.
 */
package com.torsalix.bbinstant.core.offers;

public enum OfferType {
    ACTIVATION, RECHARGE, PAYMENT;

    public String getOfferKey() {
        switch (this) {
            case ACTIVATION: return "activation_offer";
            case RECHARGE: return "recharge_offer";
            case PAYMENT:
            default: return null;
        }
    }
}
