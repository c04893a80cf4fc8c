/*
 * Lists device platforms with the string written as device_type, so ANDROID gives "android".
 */
package com.torsalix.bbinstant.analytics.enums;

public enum Platform {
    ANDROID("android");

    private final String value;

    Platform(String platform) {
        this.value = platform;
    }

    public String getValue() {
        return value;
    }
}
