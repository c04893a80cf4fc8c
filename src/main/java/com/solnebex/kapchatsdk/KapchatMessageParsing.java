/*
 * Gson target for a JSON envelope holding a "type" string plus a "supportChatMessage" or
 * "supportChatTrigger" object. Any key absent from the JSON leaves its field null.
 */
package com.solnebex.kapchatsdk;

import com.google.gson.annotations.SerializedName;

import com.solnebex.kapchatsdk.structure.KapchatQANotification;

public class KapchatMessageParsing {

    @SerializedName("type")
    public String type;

    @SerializedName("supportChatMessage")
    public KapchatSendMessageStructure chatMessage;
    @SerializedName("supportChatTrigger")
    public KapchatQANotification chatTrigger;


    public KapchatSendMessageStructure getChatMessage() {
        return chatMessage;
    }

    public KapchatQANotification getChatTrigger() {
        return chatTrigger;
    }

    public String getType() {
        return type;
    }
}
