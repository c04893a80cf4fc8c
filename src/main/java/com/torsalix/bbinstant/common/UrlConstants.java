/*
 * Builds the plain-HTTP base URL from a system-property host, with a fixed default.
 */
package com.torsalix.bbinstant.common;

public class UrlConstants {

    public static final String scheme = "http://";
    public static final String host = System.getProperty("bbinstant.api.host", "api.vendor.example:8080/");
    public static final String baseUrl = scheme + host;
}
