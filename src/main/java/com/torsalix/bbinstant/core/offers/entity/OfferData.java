/*
 * Gson-mapped response body holding three offer lists, keyed activation_offer, payment_offer and
 * recharge_offer. Any list absent from the JSON stays null. The class and its nested offers are
 * Serializable, so they can travel in Intent extras, as OfferDetailActivity does with a
 * PaymentOffer. paymentOffers() regroups the payment list by payment type.
 */
package com.torsalix.bbinstant.core.offers.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class OfferData implements Serializable {

    @SerializedName("activation_offer")
    @Expose
    private List<ActivationDetail> activationDetails = null;
    @SerializedName("payment_offer")
    @Expose
    private List<PaymentOffer> paymentOffers;

    @SerializedName("recharge_offer")
    @Expose
    private List<RechargeOffer> rechargeOffers = null;

    public List<ActivationDetail> getActivationDetails() {
        return activationDetails;
    }

    public List<PaymentOffer> getPaymentOffers() {
        return paymentOffers;
    }

    public List<RechargeOffer> getRechargeOffers() {
        return rechargeOffers;
    }

    /**
     * Builds a fresh map that groups the offers by getPaymentType, keeping input order within each
     * group. For example, types [card, upi, card] give {card: [first, third], upi: [second]}. A
     * null or empty list yields an empty map. A null payment type gets its own entry, because
     * HashMap accepts a null key.
     */
    public HashMap<String, List<PaymentOffer>> paymentOffers() {
        HashMap<String, List<PaymentOffer>> offers = new HashMap<>();
        if (paymentOffers != null) {
            if (paymentOffers.size() > 0) {
                for (PaymentOffer o : paymentOffers) {
                    if (offers.containsKey(o.getPaymentType())) {
                        offers.get(o.getPaymentType()).add(o);
                    } else {
                        List<PaymentOffer> vals = new ArrayList<>();
                        vals.add(o);
                        offers.put(o.getPaymentType(), vals);
                    }
                }
            }
        }
        return offers;
    }

    public void setActivationDetails(List<ActivationDetail> activationDetails) {
        this.activationDetails = activationDetails;
    }

    public void setPaymentOffers(List<PaymentOffer> paymentOffers) {
        this.paymentOffers = paymentOffers;
    }

    public void setRechargeOffers(List<RechargeOffer> rechargeOffers) {
        this.rechargeOffers = rechargeOffers;
    }

    /**
     * All fields are boxed types, so a field missing from the JSON stays null. Callers must check
     * before unboxing.
     */
    public static class ActivationDetail implements Serializable {

        @SerializedName("transactionId")
        @Expose
        private Integer transactionId;

        @SerializedName("amount")
        @Expose
        private Integer amount;
        @SerializedName("hasRedeemed")
        @Expose
        private Boolean hasRedeemed;
        @SerializedName("active")
        @Expose
        private Boolean active;

        public Integer getAmount() {
            return amount;
        }

        public Boolean getHasRedeemed() {
            return hasRedeemed;
        }

        public Boolean getActive() {
            return active;
        }

        public Integer getTransactionId() {
            return transactionId;
        }
    }

    /**
     * This is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * OfferData. Java serialization of one offer therefore writes that whole outer object as well.
     */
    public class PaymentOffer implements Serializable {

        @SerializedName("mainText")
        @Expose
        private String mainText;
        @SerializedName("subText")
        @Expose
        private String subText;
        @SerializedName("termsAndCondition")
        @Expose
        private String termsAndCondition;

        @SerializedName("stepsToUse")
        @Expose
        private String stepsToUse;

        @SerializedName("paymentType")
        @Expose
        private String paymentType;

        public String getMainText() {
            return mainText;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public String getStepsToUse() {
            return stepsToUse;
        }

        public String getSubText() {
            return subText;
        }

        public String getTermsAndCondition() {
            return termsAndCondition;
        }
    }

    /**
     * All fields stay as the raw JSON strings. Value and value_type are not parsed here.
     */
    public static class RechargeOffer implements Serializable {

        @SerializedName("condition")
        @Expose
        private String condition;
        @SerializedName("value_type")
        @Expose
        private String valueType;
        @SerializedName("value")
        @Expose
        private String value;
        @SerializedName("mainText")
        @Expose
        private String mainText;

        public String getCondition() {
            return condition;
        }

        public String getMainText() {
            return mainText;
        }

        public String getValue() {
            return value;
        }

        public String getValueType() {
            return valueType;
        }
    }
}
