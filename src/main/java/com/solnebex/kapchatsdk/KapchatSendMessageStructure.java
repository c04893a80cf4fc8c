/*
 * Gson payload for an outgoing chat message. The SerializedName annotations pin each JSON key to
 * the current field name, so renaming a field leaves the wire format unchanged. Senders set the
 * public fields directly and read them back through the getters.
 */
package com.solnebex.kapchatsdk;

import com.google.gson.annotations.SerializedName;

import com.solnebex.kapchatsdk.structure.KapchatNotification;

public class KapchatSendMessageStructure {
    public String getFromJid() {
        return fromJid;
    }

    public long getSentDate() {
        return sentDate;
    }

    public String getMessage() {
        return message;
    }

    public KapchatNotification getNotification() {
        return notification;
    }


    @SerializedName("sentDate")
    public long sentDate;
    @SerializedName("fromJid")
    public String fromJid;
    @SerializedName("message")
    public String message;

    public String getMime() {
        return mime;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    @SerializedName("mime")
    public String mime;
    @SerializedName("url")
    public String url;
    @SerializedName("label")
    public String label;
    @SerializedName("notification")
    public KapchatNotification notification;

}
