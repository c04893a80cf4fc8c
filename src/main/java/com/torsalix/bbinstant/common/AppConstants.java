package com.torsalix.bbinstant.common;

/**
 * App-wide constants for outside services.
 */
public class AppConstants {

    /**
     * MoEngage workspace id (a placeholder, like ApiKey).
     */
    public static final String MOENGAGE_APP_ID = "YOUR_MOENGAGE_APP_ID";
}
