/*
 * Holds the caption text for a section-title row in the summary list.
 */
package com.torsalix.bbinstant.ui.order.summary;

public class HeaderItem implements SummaryItem {
    private String text;

    public HeaderItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
