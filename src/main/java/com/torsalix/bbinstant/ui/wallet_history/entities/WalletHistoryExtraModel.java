/*
 * Subclass with only the base fields and no @Keep annotation.
 */
package com.torsalix.bbinstant.ui.wallet_history.entities;

public class WalletHistoryExtraModel extends WalletHistoryBaseModel implements WalletHistoryItem {
}
