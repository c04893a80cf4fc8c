/*
 * Carries the display strings for the purchase-details row, already formatted from an order
 * record.
 */
package com.torsalix.bbinstant.ui.order.summary;

import com.torsalix.bbinstant.util.DateUtils;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

public class OrderInfoItem implements SummaryItem {
    private String date;
    private String location;
    private String orderId;

    public OrderInfoItem(String date, String location, String orderId) {
        this.date = date;
        this.location = location;
        this.orderId = orderId;
    }

    /**
     * The date is formatted through the date utility. Only the id text before its first hyphen is
     * kept: an id "ab12-cd34" shows as "ab12", and an id without a hyphen is kept whole.
     */
    public static OrderInfoItem fromHistory(OrderHistory orderHistory) {
        return new OrderInfoItem(
                DateUtils.formatDateTime(orderHistory.getDate()),
                orderHistory.getMachineLocation(),
                String.valueOf(orderHistory.getId()).split("-")[0]
        );
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getOrderId() {
        return orderId;
    }
}
