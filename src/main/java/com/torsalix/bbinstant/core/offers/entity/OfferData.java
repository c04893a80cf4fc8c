package com.torsalix.bbinstant.core.offers.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class OfferData implements Serializable {

    @c.b.b.w.c_2("activation_offer")
    @c.b.b.w.a
    private List<ActivationDetail> activationDetails = null;
    @c.b.b.w.c_2("payment_offer")
    @c.b.b.w.a
    private List<PaymentOffer> paymentOffers;

    @c.b.b.w.c_2("recharge_offer")
    @c.b.b.w.a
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

    public static class ActivationDetail implements Serializable {

        @c.b.b.w.c_2("transactionId")
        @c.b.b.w.a
        private Integer transactionId;

        @c.b.b.w.c_2("amount")
        @c.b.b.w.a
        private Integer amount;
        @c.b.b.w.c_2("hasRedeemed")
        @c.b.b.w.a
        private Boolean hasRedeemed;
        @c.b.b.w.c_2("active")
        @c.b.b.w.a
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

    public class PaymentOffer implements Serializable {

        @c.b.b.w.c_2("mainText")
        @c.b.b.w.a
        private String mainText;
        @c.b.b.w.c_2("subText")
        @c.b.b.w.a
        private String subText;
        @c.b.b.w.c_2("termsAndCondition")
        @c.b.b.w.a
        private String termsAndCondition;

        @c.b.b.w.c_2("stepsToUse")
        @c.b.b.w.a
        private String stepsToUse;

        @c.b.b.w.c_2("paymentType")
        @c.b.b.w.a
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

    public static class RechargeOffer implements Serializable {

        @c.b.b.w.c_2("condition")
        @c.b.b.w.a
        private String condition;
        @c.b.b.w.c_2("value_type")
        @c.b.b.w.a
        private String valueType;
        @c.b.b.w.c_2("value")
        @c.b.b.w.a
        private String value;
        @c.b.b.w.c_2("mainText")
        @c.b.b.w.a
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
