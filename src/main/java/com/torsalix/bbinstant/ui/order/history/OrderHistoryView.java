/*
 * Operations the history presenter needs from its screen: switching between list, empty and error
 * states (0, 1, 2), supplying rows, and a context and activity launcher for popups and navigation.
 */
package com.torsalix.bbinstant.ui.order.history;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface OrderHistoryView {
    void showState(int state);
    void showOrders(List<OrderListItem>  orders);
    Context getContext();
    void startActivity(Intent intent);
}
