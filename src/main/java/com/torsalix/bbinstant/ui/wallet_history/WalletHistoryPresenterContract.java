/*
 * Declares no methods; WalletHistoryPresenter implements it as a marker only.
 */
package com.torsalix.bbinstant.ui.wallet_history;

public interface WalletHistoryPresenterContract {
}
