/*
 * Serializable holder of one string, exposed only through a getter.
 */
package com.torsalix.bbinstant.core.payments.entity;

import java.io.Serializable;

public class EntityValue implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }
}
