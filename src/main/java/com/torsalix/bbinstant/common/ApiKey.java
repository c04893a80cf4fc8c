/*
 * Holds one mutable static API key string for other code to read.
 */
package com.torsalix.bbinstant.common;

public class ApiKey {

    public static String apiKey = "YOUR_API_KEY";
}
