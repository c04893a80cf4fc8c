/*
 * Stand-in for the MoEngage SDK's com.moengage.core.remoteconfig.RemoteConfigDefault (moe-android-sdk 9.8.x,
 * not served by any registry): the remote-config default that com.moengage.core.model.RemoteConfiguration reads.
 */
package com.moengage.core.remoteconfig;

public class RemoteConfigDefault {

    /**
     * No log-entry token by default.
     */
    public static final String LOG_ENTRY_TOKEN = "";
}
