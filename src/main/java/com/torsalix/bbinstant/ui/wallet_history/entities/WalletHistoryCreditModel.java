/*
 * Credit entry holding the base transaction fields plus an int referral bonus, which reads as 0
 * when never set.
 */
package com.torsalix.bbinstant.ui.wallet_history.entities;

import androidx.annotation.Keep;

@Keep
public class WalletHistoryCreditModel extends WalletHistoryBaseModel implements WalletHistoryItem{

    private int referralBonus;

    public WalletHistoryCreditModel() {
    }

    public int getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(int referralBonus) {
        this.referralBonus = referralBonus;
    }
}
