/*
 * Names the category of each event, written lowercase into its event_group field.
 */
package com.torsalix.bbinstant.analytics.enums;

public enum EventGroup {
    SCREEN_VIEW,
    CONNECTION,
    MACHINE_INTERACTION,
    PRODUCT_INTERACTION,
    DEBUG,
    ON_BOARDING;
}
