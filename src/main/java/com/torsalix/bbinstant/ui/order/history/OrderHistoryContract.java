/*
 * Implemented by OrderHistoryPresenter; it declares no methods.
 */
package com.torsalix.bbinstant.ui.order.history;

public interface OrderHistoryContract {
}
