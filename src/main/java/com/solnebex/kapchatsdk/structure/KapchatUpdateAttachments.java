/*
 * Serializable record of one attachment update: conversation id, status and mime URL, with public
 * fields plus getters and setters and no constructor, so every field starts null until it is set.
 */
package com.solnebex.kapchatsdk.structure;

import java.io.Serializable;

/**
 * Serializable holder for one attachment's conversation id, status and mime URL.
 */
public class KapchatUpdateAttachments implements  Serializable{

    public String mimeUrl;
    public String status;
    public String conversationId;


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMimeUrl() {
        return mimeUrl;
    }

    public void setMimeUrl(String mimeUrl) {
        this.mimeUrl = mimeUrl;
    }
}
