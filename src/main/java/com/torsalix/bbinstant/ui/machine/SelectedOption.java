/*
 * Mutable holder for one String, null until setValue is called.
 */
package com.torsalix.bbinstant.ui.machine;

public class SelectedOption {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
