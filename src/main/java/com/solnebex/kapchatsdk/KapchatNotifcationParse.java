/*
 * Gson wrapper for the notification history that showNotification stores as
 * {"KapchatNotificationStructure":[...]}, with that key mapped to notificationList. The getter
 * returns null if the key is absent.
 */
package com.solnebex.kapchatsdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KapchatNotifcationParse {
    @SerializedName("KapchatNotificationStructure")
    ArrayList<KapchatNotificationStructure> notificationList;

    public ArrayList<KapchatNotificationStructure> getNotificationList() {
        return notificationList;
    }
}
