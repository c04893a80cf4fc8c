/*
 * Debit entry that adds nothing to the base fields.
 */
package com.torsalix.bbinstant.ui.wallet_history.entities;

import androidx.annotation.Keep;

@Keep
public class WalletHistoryDebitModel extends WalletHistoryBaseModel implements WalletHistoryItem {
    public WalletHistoryDebitModel() {
    }
}
