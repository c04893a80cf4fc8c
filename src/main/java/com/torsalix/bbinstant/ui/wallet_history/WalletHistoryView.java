/*
 * Callbacks the presenter drives: showProgress before the request, then hideProgress followed by
 * showHistory, showError or showEmptyState.
 */
package com.torsalix.bbinstant.ui.wallet_history;

import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryItem;

import java.util.ArrayList;

public interface WalletHistoryView {
    void showHistory(int balance, ArrayList<WalletHistoryItem> list);
    void showProgress();
    void showError(int code);
    void hideProgress();
    void showEmptyState();
}
