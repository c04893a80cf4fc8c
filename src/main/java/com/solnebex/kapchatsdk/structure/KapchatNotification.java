/*
 * Gson target for a notification payload: the notification text and a persist flag, which reads
 * false when the key is absent.
 */
package com.solnebex.kapchatsdk.structure;

import com.google.gson.annotations.SerializedName;

public class KapchatNotification {

    @SerializedName("notification")
    private String notification;
    @SerializedName("persist")
    private boolean persist;

    public String getText() {
        return notification;
    }

    public boolean isPersistent() {
        return persist;
    }
}
