package com.torsalix.bbinstant.ui.payments.list.items;

/**
 * Section title row.
 */
public class HeaderItem implements PaymentListItem {
    private String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
