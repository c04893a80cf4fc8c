package com.torsalix.bbinstant.ui.payments.list.items;

import com.torsalix.bbinstant.payments.model.PaymentType;

/**
 * Row for one payment type. A plain instance is the placeholder drawn until the type's details
 * load; the nested kinds are the loaded rows that replace it.
 */
public class OtherPaymentItem implements PaymentListItem.PaymentUpdate {
    private PaymentType paymentType;

    protected OtherPaymentItem(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public static OtherPaymentItem create(PaymentType paymentType) {
        return new OtherPaymentItem(paymentType);
    }

    /**
     * One id per payment type.
     */
    @Override
    public int getId() {
        return paymentType.ordinal();
    }

    @Override
    public PaymentType getPaymentType() {
        return paymentType;
    }

    public String getName() {
        return paymentType.getDisplayName();
    }

    public int getLogoResId() {
        return paymentType.getLogoResId();
    }

    /**
     * The credit wallet row: its checkbox enables or disables the wallet.
     */
    public static class WalletItem extends OtherPaymentItem {
        private String amount;
        private String offer;
        private boolean checked;
        private boolean rechargePending;
        private boolean selectable = true;

        public WalletItem(PaymentType paymentType, String amount, String offer, boolean checked,
                          boolean rechargePending) {
            super(paymentType);
            this.amount = amount;
            this.offer = offer;
            this.checked = checked;
            this.rechargePending = rechargePending;
        }

        public String getAmount() {
            return amount;
        }

        public String getOffer() {
            return offer;
        }

        public boolean isRechargePending() {
            return rechargePending;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isSelectable() {
            return selectable;
        }

        /**
         * false keeps the checkbox as it is and ignores taps on it.
         */
        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public void setRechargeText(String offer) {
            this.offer = offer;
        }
    }

    /**
     * A linked type that can be made the default.
     */
    public static class ActionItem extends OtherPaymentItem {
        private String amount;
        private String offer;
        private boolean amountShown;

        public ActionItem(PaymentType paymentType, String amount, String offer, boolean amountShown) {
            super(paymentType);
            this.amount = amount;
            this.offer = offer;
            this.amountShown = amountShown;
        }

        public boolean isAmountShown() {
            return amountShown;
        }

        public String getAmount() {
            return amount;
        }

        public String getOffer() {
            return offer;
        }

        public void setOfferText(String offer) {
            this.offer = offer;
        }
    }

    /**
     * The linked type that is the current default.
     */
    public static class PreselectedItem extends ActionItem {
        public PreselectedItem(PaymentType paymentType, String amount, String offer,
                               boolean amountShown) {
            super(paymentType, amount, offer, amountShown);
        }
    }

    /**
     * A type that is not linked yet.
     */
    public static class LinkItem extends OtherPaymentItem {
        private String offer;

        public LinkItem(PaymentType paymentType, String offer) {
            super(paymentType);
            this.offer = offer;
        }

        public String getOffer() {
            return offer;
        }

        public void setOfferText(String offer) {
            this.offer = offer;
        }
    }

    /**
     * A type that cannot be used, with the reason; it has no offer.
     */
    public static class DisabledItem extends LinkItem {
        private int errorIconResId;
        private String errorText;

        public DisabledItem(PaymentType paymentType, int errorIconResId, String errorText) {
            super(paymentType, "");
            this.errorIconResId = errorIconResId;
            this.errorText = errorText;
        }

        public int getErrorIconResId() {
            return errorIconResId;
        }

        public String getErrorText() {
            return errorText;
        }
    }
}
