/*
 * One entry of the notification history. showNotification stores the message text in tojid under
 * the JSON key "tojid".
 */
package com.solnebex.kapchatsdk;

import com.google.gson.annotations.SerializedName;

public class KapchatNotificationStructure {

    @SerializedName("tojid")
    public String tojid;

    public String getToJid() {
        return tojid;
    }
}
