package com.torsalix.bbinstant.ui.wallet_history.entities;

/**
 * Lets rows of different model classes share one list type.
 */
public interface WalletHistoryItem {
    //Empty interface to act as blanket conversion factor of different types.
}
