package com.torsalix.bbinstant.ui.wallet_history.entities;

/**
 * Date header row; the time stamp is the walletDetails key of that day, as sent.
 */
public class WalletHistoryHeaderModel implements WalletHistoryItem {
    private String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
