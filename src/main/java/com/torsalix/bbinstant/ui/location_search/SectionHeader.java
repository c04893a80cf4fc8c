/*
 * Title-only header row; the adapter draws it with the section header layout.
 */
package com.torsalix.bbinstant.ui.location_search;

public class SectionHeader implements LocationItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
