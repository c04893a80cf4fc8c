package com.torsalix.bbinstant.ui.widgets.showcase;

/**
 * Indicates the position of the attached view relative to the target
 */

public enum ShowcasePosition {
    CENTER_CENTER,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    CENTER
}
