/*
 * Header row that holds the already formatted date text shown above that day's orders.
 */
package com.torsalix.bbinstant.ui.order.history;

public class OrderDateHeader implements OrderListItem {

    private String date;

    public OrderDateHeader(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
